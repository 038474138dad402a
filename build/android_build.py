#!/usr/bin/env python3
"""Build helper run by Maven (exec-maven-plugin, phase initialize) in place of Android's Gradle plugin.

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars/{main,test} and extracts its
   classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes).
2. Copies each AAR's res/ to target/aar-res/<aar>, fixing what Debian's aapt 1 rejects.
3. Copies src/main/res to target/app-res and pins every app resource to the id that the checked-in
   R.java gives (res/values/public.xml). coil/base/R.java's id only serves as a view tag key.
4. Runs aapt against the framework-res.apk given as the first argument, writing target/resources.ap_,
   and writes each library's R class (filtered by its own R.txt) to target/generated-sources/r.
5. Writes Robolectric's com/android/tools/test_config.properties into target/test-classes.

aapt 1 insists that attr is the package's first type (0x7f01), while R.java gives that type to anim
and attr 0x7f04: the pins swap the two type ids for aapt, and swap_types() swaps them back in the
resource table and every compiled XML of the APK.
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src/main/res")
ASSETS = os.path.join(ROOT, "src/main/assets")
APP_R = os.path.join(ROOT, "src/main/java/br/cdn/tv/br/stbnative/R.java")
APP_PACKAGE = "br.cdn.tv.br.stbnative"
KEPT_R_PACKAGES = {APP_PACKAGE, "coil.base"}
APP_ID = 0x7F
SWAPPED = {1: 4, 4: 1}  # aapt's type id -> R.java's type id, and back
VALUE_TYPES = {"string", "color", "dimen", "style", "array", "attr", "bool", "integer", "id", "plurals"}


def unpack_aars(kind, classes_dir):
    """Unzips each AAR of target/aars/<kind>; returns {name: unpacked dir}."""
    src = os.path.join(TARGET, "aars", kind)
    unpacked = {}
    if not os.path.isdir(src):
        return unpacked
    main_names = set(os.listdir(os.path.join(TARGET, "aars", "main"))) if kind == "test" else set()
    for name in sorted(os.listdir(src)):
        if not name.endswith(".aar") or name in main_names:
            continue
        out = os.path.join(TARGET, "aars", "unpacked", name[:-4])
        stamp = os.path.join(out, ".done-" + kind)
        unpacked[name[:-4]] = out
        if os.path.exists(stamp):
            continue
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(src, name)) as aar:
            aar.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as zf:
                    for entry in zf.namelist():
                        upper = entry.upper()
                        if upper == "META-INF/MANIFEST.MF" or upper.endswith((".SF", ".RSA", ".DSA")):
                            continue
                        zf.extract(entry, classes_dir)
        open(stamp, "w").close()
    return unpacked


def api_level_too_high(folder):
    match = re.search(r"-v(\d+)(-|$)", folder)
    return bool(match and int(match.group(1)) >= 30)


def fix_values(text, macros):
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'<attr name="android:lStar"\s+format="[^"]*"\s*/>',
                  '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r"<macro name=\"[^\"]*\">[^<]*</macro>\s*", "", text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    return text


def copy_aar_res(name, unpacked):
    """Copies an AAR's res/ with aapt 1's fixes; returns the copy, or None when it has none."""
    res = os.path.join(unpacked, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        return None
    out = os.path.join(TARGET, "aar-res", name)
    shutil.rmtree(out, ignore_errors=True)
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(res, folder)):
                with open(os.path.join(res, folder, f), encoding="utf-8") as fh:
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()):
                        macros[m.group(1)] = m.group(2)
    for folder in os.listdir(res):
        if api_level_too_high(folder):
            continue
        os.makedirs(os.path.join(out, folder))
        for f in os.listdir(os.path.join(res, folder)):
            src = os.path.join(res, folder, f)
            dst = os.path.join(out, folder, f)
            if not f.endswith(".xml"):
                shutil.copyfile(src, dst)
                continue
            with open(src, encoding="utf-8") as fh:
                text = fh.read()
            if folder.startswith("values"):
                text = fix_values(text, macros)
            else:
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                text = text.replace('"@id/', '"@+id/')
                for macro, value in macros.items():
                    text = text.replace("@macro/" + macro, value)
            with open(dst, "w", encoding="utf-8") as fh:
                fh.write(text)
    return out


def r_java_ids(path):
    """{(type, field): id} from a checked-in R.java."""
    ids = {}
    kind = None
    with open(path, encoding="utf-8") as fh:
        text = fh.read()
    for m in re.finditer(r"class (\w+)\s*\{|(\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+)\s*;", text):
        if m.group(1):
            kind = m.group(1)
        elif kind not in (None, "styleable", "R"):
            ids[(kind, m.group(2))] = int(m.group(3), 0) & 0xFFFFFFFF
    return ids


def app_resources(res):
    """{(type, R field name): xml name} of the resources that res defines."""
    found = {}
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            if kind == "values":
                with open(path, encoding="utf-8") as fh:
                    text = fh.read()
                for m in re.finditer(r"<(\w[\w-]*)\b([^>]*?)\bname=\"([^\"]+)\"", text):
                    tag, attrs, name = m.groups()
                    if tag == "item":
                        t = re.search(r'type="(\w+)"', attrs)
                        tag = t.group(1) if t else None
                    elif tag in ("string-array", "integer-array"):
                        tag = "array"
                    if tag in VALUE_TYPES:
                        found[(tag, name.replace(".", "_"))] = name
            else:
                found[(kind, f.split(".")[0])] = f.split(".")[0]
                if f.endswith(".xml"):
                    with open(path, encoding="utf-8") as fh:
                        for name in re.findall(r'"@\+id/(\w+)"', fh.read()):
                            found[("id", name)] = name
    return found


def write_app_res():
    out = os.path.join(TARGET, "app-res")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(APP_RES, out)
    present = app_resources(out)
    pins = r_java_ids(APP_R)
    lines = []
    for (kind, field), res_id in sorted(pins.items(), key=lambda p: p[1]):
        if kind == "id":
            lines.append(f'    <item type="id" name="{field}"/>')
        elif (kind, field) not in present:
            continue
        name = present.get((kind, field), field)
        lines.append(f'    <public type="{kind}" name="{name}" id="0x{swap_id(res_id):08x}"/>')
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as fh:
        fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "\n".join(lines) + "\n</resources>\n")
    return out


def swap_id(res_id):
    """Swaps an app resource id between aapt's type ids and R.java's."""
    type_id = (res_id >> 16) & 0xFF
    if res_id >> 24 == APP_ID and type_id in SWAPPED:
        return (res_id & 0xFF00FFFF) | (SWAPPED[type_id] << 16)
    return res_id


def swap_value(data, offset):
    """Swaps the id of a Res_value at offset when it is a reference or an attribute."""
    if data[offset + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into("<I", data, offset + 4, swap_id(struct.unpack_from("<I", data, offset + 4)[0]))


def swap_xml(data):
    """Swaps the type ids in a compiled XML file (its resource map and typed attribute values)."""
    pos = struct.unpack_from("<H", data, 2)[0]
    while pos < len(data):
        kind, header, size = struct.unpack_from("<HHI", data, pos)
        if kind == 0x0180:
            for at in range(pos + header, pos + size, 4):
                struct.pack_into("<I", data, at, swap_id(struct.unpack_from("<I", data, at)[0]))
        elif kind == 0x0102:
            start, attr_size, count = struct.unpack_from("<HHH", data, pos + header + 8)
            for i in range(count):
                swap_value(data, pos + header + start + i * attr_size + 12)
        elif kind == 0x0104:
            swap_value(data, pos + header + 4)
        pos += size


def swap_package(data, pos):
    """Swaps the type ids of one package chunk of resources.arsc in place."""
    header = struct.unpack_from("<H", data, pos + 2)[0]
    if struct.unpack_from("<I", data, pos + 8)[0] != APP_ID:
        return
    pool = pos + struct.unpack_from("<I", data, pos + 8 + 4 + 256)[0]
    index = pool + struct.unpack_from("<H", data, pool + 2)[0]
    first, second = (index + (t - 1) * 4 for t in sorted(SWAPPED))
    data[first:first + 4], data[second:second + 4] = data[second:second + 4], data[first:first + 4]
    chunk = pos + header
    end = pos + struct.unpack_from("<I", data, pos + 4)[0]
    while chunk < end:
        kind, chunk_header, size = struct.unpack_from("<HHI", data, chunk)
        if kind in (0x0201, 0x0202):
            data[chunk + 8] = SWAPPED.get(data[chunk + 8], data[chunk + 8])
        if kind == 0x0201:
            count, entries = struct.unpack_from("<II", data, chunk + 12)
            for i in range(count):
                offset = struct.unpack_from("<I", data, chunk + chunk_header + i * 4)[0]
                if offset == 0xFFFFFFFF:
                    continue
                entry = chunk + entries + offset
                entry_size, flags = struct.unpack_from("<HH", data, entry)
                if flags & 1:
                    struct.pack_into("<I", data, entry + 8, swap_id(struct.unpack_from("<I", data, entry + 8)[0]))
                    for j in range(struct.unpack_from("<I", data, entry + 12)[0]):
                        item = entry + entry_size + j * 12
                        struct.pack_into("<I", data, item, swap_id(struct.unpack_from("<I", data, item)[0]))
                        swap_value(data, item + 4)
                else:
                    swap_value(data, entry + entry_size)
        chunk += size


def swap_types(apk):
    """Rewrites the APK with anim and attr at R.java's type ids."""
    with zipfile.ZipFile(apk) as source, zipfile.ZipFile(apk + ".swapped", "w") as target:
        for info in source.infolist():
            data = bytearray(source.read(info))
            if info.filename == "resources.arsc":
                pos = struct.unpack_from("<H", data, 2)[0]
                while pos < len(data):
                    kind, _, size = struct.unpack_from("<HHI", data, pos)
                    if kind == 0x0200:
                        swap_package(data, pos)
                    pos += size
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                swap_xml(data)
            target.writestr(info, bytes(data))
    os.replace(apk + ".swapped", apk)


def read_symbols(path):
    """[(java type, kind, name, value)] of an R.txt."""
    rows = []
    with open(path, encoding="utf-8") as fh:
        for line in fh:
            parts = line.strip().split(" ", 3)
            if len(parts) == 4:
                rows.append(tuple(parts))
    return rows


def write_library_r(symbols_file, libraries, out_dir):
    table = {}
    for jtype, kind, name, value in read_symbols(symbols_file):
        if value.startswith("0x"):
            value = f"0x{swap_id(int(value, 16)):08x}"
        else:
            value = re.sub(r"0x[0-9a-fA-F]+", lambda m: f"0x{swap_id(int(m.group(0), 16)):08x}", value)
        table[(kind, name)] = (jtype, value)
    by_package = {}
    for package, r_txt in libraries:
        names = by_package.setdefault(package, set())
        names.update((kind, name) for _, kind, name, _ in read_symbols(r_txt))
    shutil.rmtree(out_dir, ignore_errors=True)
    for package, names in by_package.items():
        if package in KEPT_R_PACKAGES:
            continue
        classes = {}
        for key in sorted(names):
            if key in table:
                jtype, value = table[key]
                value = value.replace("{", "{ ").replace("}", " }") if jtype == "int[]" else value
                classes.setdefault(key[0], []).append(f"        public static final {jtype} {key[1]} = {value};")
        body = "".join(f"    public static final class {kind} {{\n" + "\n".join(fields) + "\n    }\n"
                       for kind, fields in sorted(classes.items()))
        folder = os.path.join(out_dir, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as fh:
            fh.write(f"package {package};\n\npublic final class R {{\n{body}}}\n")


def newest(*paths):
    latest = 0
    for path in paths:
        for dirpath, _, files in os.walk(path) if os.path.isdir(path) else [("", [], [path])]:
            for f in files:
                latest = max(latest, os.path.getmtime(os.path.join(dirpath, f)))
    return latest


def clean_app_classes(classes):
    """Drops the app's classes of an earlier build: Hilt generates its root only once it finds none."""
    shutil.rmtree(os.path.join(classes, *APP_PACKAGE.split(".")), ignore_errors=True)
    for dirpath, _, files in os.walk(classes):
        for f in files:
            if APP_PACKAGE.replace(".", "_") in f:
                os.remove(os.path.join(dirpath, f))


def main():
    framework = sys.argv[1]
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    clean_app_classes(classes)
    aars = unpack_aars("main", classes)
    aars.update(unpack_aars("test", test_classes))
    apk = os.path.join(TARGET, "resources.ap_")
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    if not os.path.exists(apk) or newest(APP_RES, MANIFEST, ASSETS, APP_R, __file__) > os.path.getmtime(apk):
        command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST,
                   "-I", framework, "-S", write_app_res()]
        libraries = []
        for name, unpacked in sorted(aars.items()):
            res = copy_aar_res(name, unpacked)
            if res:
                command += ["-S", res]
            r_txt = os.path.join(unpacked, "R.txt")
            if os.path.exists(r_txt) and os.path.getsize(r_txt):
                with open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8") as fh:
                    libraries.append((re.search(r'package="([^"]+)"', fh.read()).group(1), r_txt))
        symbols = os.path.join(TARGET, "aapt-r")
        shutil.rmtree(symbols, ignore_errors=True)
        os.makedirs(symbols)
        if os.path.isdir(ASSETS):
            command += ["-A", ASSETS]
        command += ["-F", apk + ".tmp", "-J", symbols, "--output-text-symbols", symbols]
        subprocess.run(command, check=True)
        swap_types(apk + ".tmp")
        write_library_r(os.path.join(symbols, "R.txt"), libraries, r_dir)
        os.replace(apk + ".tmp", apk)
    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as fh:
        fh.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={apk}\n"
                 f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
