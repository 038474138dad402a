#!/usr/bin/env python3
"""Stand-in for the provider's backend, written for this project.

The real server can't be had here; this one answers the calls the app makes (its Retrofit clients and
its plain URL reads) from the plain data file data.json beside it, and keeps sessions, watching
times, purchases and e-mail requests in memory. Standard library only. Usage:

    python3 stubs/backend/server.py [--port 18089] [--host 127.0.0.1]

It prints "backend listening on <port>" once ready. Programme times in data.json are minutes from
the time the data is loaded. Tokens travel as the query parameter "t"; an unknown or expired one gets
401. Image paths end in _<width>_<height> (optional) and get a solid-colour PNG of that size.

Test hooks (the outside actions a user takes away from the app; called by tests and the start command):
    POST /_test/reset                          reload data.json, drop all sessions and records
    POST /_test/confirm-email?email=ADDR       follow the confirmation link sent to ADDR: the account
                                               that asked for it gets that address, validated
    POST /_test/buy?email=ADDR&vod=NAME        the account pays for a title (the purchase check
                                               answers unpaid until then)
    POST /_test/expire?email=ADDR              time passes: the account's access tokens expire now
    POST /_test/lifetime?seconds=N             lifetime of the access tokens issued from now on
    POST /_test/update?version=N               the update file announces version N
    GET  /_test/state                          sessions, e-mails, purchases and watching times
"""
import argparse
import hashlib
import io
import json
import math
import os
import re
import secrets
import struct
import sys
import threading
import time
import zipfile
import zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.RLock()
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
CODECS = "avc1.42c01e,mp4a.40.2"  # the clip: H.264 constrained baseline 3.0, AAC-LC


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    raw = (b"\x00" + bytes(rgb) * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b""))


def utc(ts):
    return datetime.fromtimestamp(ts, timezone.utc).strftime("%Y-%m-%d %H:%M:%S")


class Backend:
    def __init__(self):
        with open(os.path.join(HERE, "clip.ts"), "rb") as f:
            self.clip = f.read()
        with open(os.path.join(HERE, "clip.vtt"), "rb") as f:
            self.vtt = f.read()
        self.image_cache = {}
        self.reset()

    def reset(self):
        with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
            d = json.load(f)
        self.d = d
        self.anchor = int(time.time()) // 60 * 60
        self.lifetime = int(d["token_lifetime"])
        self.update = dict(d["update"])
        self.users = {u["id"]: dict(u) for u in d["users"]}
        self.sessions = {rt: u["id"] for u in d["users"] for rt in u["open_sessions"]}  # rtoken -> user id
        self.tokens = {}  # access token -> {user, rtoken, expire}
        self.channels = {c["id"]: c for c in d["channels"]}
        self.index = {}  # title or episode name -> (title, episode, season, number)
        for t in d["titles"]:
            self.index[t["name"]] = (t, None, None, None)
            for s, eps in t.get("seasons", {}).items():
                for n, ep in enumerate(eps, 1):
                    self.index[ep["name"]] = (t, ep, s, str(n))
        self.images = {"/logo/main-logo.png"} | {c["favicon"] for c in d["categories"]}
        self.images |= {c[k] for c in d["channels"] for k in ("logo", "poster")}
        self.images |= {"/images/%s_%s" % (n, k) for n in self.index for k in ("thumbnail.png", "poster.jpg", "banner.jpg")}
        self.watching = {}  # (user id, name) -> [seconds, when]
        self.bought = set()  # (user id, name)
        self.purchase_emails, self.confirmations = [], []

    # --- accounts and sessions ---
    def user_by_email(self, email):
        email = (email or "").strip().lower()
        return next((u for u in self.users.values() if u["email"].lower() == email), None)

    def user_of(self, q):
        tok = self.tokens.get(q.get("t", ""))
        if tok is None or tok["expire"] <= time.time():
            raise HttpError(401, "unknown or expired token")
        return self.users[tok["user"]]

    def owner(self, q, email):
        u = self.user_of(q)
        if u["email"].lower() != email.lower():
            raise HttpError(403, "token of another account")
        return u

    def issue(self, u, rtoken):
        token, expire = secrets.token_hex(16), int(time.time()) + self.lifetime
        self.tokens[token] = {"user": u["id"], "rtoken": rtoken, "expire": expire}
        return {"economic": u["economic"], "expire": expire, "lifetime": self.lifetime, "parental": u["parental"],
                "parpass": u["parpass"], "rating": u["rating"], "svod": u["svod"], "token": token,
                "validated_email": u["validated_email"]}

    def auth(self, m, q, body):
        if body.get("rtoken") and not body.get("password"):  # renewal
            uid = self.sessions.get(body["rtoken"])
            if uid is None:
                raise HttpError(401, "unknown session")
            if self.users[uid]["blocked"]:
                raise HttpError(403, "account blocked")
            return self.issue(self.users[uid], body["rtoken"])
        login = next((body[k] for k in ("email", "username", "login", "user") if body.get(k)), None)
        if login is None or "password" not in body:
            raise HttpError(400, "expected email and password, or rtoken")
        u = self.user_by_email(login)
        if u is None or u["password"] != body["password"]:
            raise HttpError(401, "wrong e-mail or password")
        if u["blocked"]:
            raise HttpError(403, "account blocked")
        if sum(1 for uid in self.sessions.values() if uid == u["id"]) >= u["max_sessions"]:
            raise HttpError(429, "session limit reached")
        rtoken = "rt-" + secrets.token_hex(12)
        self.sessions[rtoken] = u["id"]
        out = self.issue(u, rtoken)
        out.update(email=u["email"], name=u["name"], username=u["username"], rtoken=rtoken, rating=str(u["rating"]))
        return out

    def logout(self, m, q, body):
        uid = self.sessions.pop(body.get("rtoken", ""), None)
        if uid is None:
            raise HttpError(401, "unknown session")
        self.tokens = {k: v for k, v in self.tokens.items() if v["rtoken"] != body["rtoken"]}
        return {"id": uid}

    def self_account(self, m, q, body):
        u = self.user_of(q)
        return {"email": u["email"], "id": u["id"], "username": u["username"], "validated_email": u["validated_email"]}

    def email_confirmation(self, m, q, body):
        u = self.user_of(q)
        if not EMAIL.match(q.get("email", "")):
            raise HttpError(400, "invalid e-mail address")
        self.confirmations.append({"account": u["id"], "email": q["email"], "lang": q.get("lang", ""), "at": int(time.time())})
        return {"sent": True}

    # --- live TV ---
    def allowed_channel(self, u, cid):
        if cid not in self.channels:
            raise HttpError(404, "no such channel")
        if cid not in u["channels"]:
            raise HttpError(403, "channel not in the account's package")
        return self.channels[cid]

    @staticmethod
    def channel_out(c):
        return {k: c[k] for k in ("aonly", "categories", "guide", "hls", "id", "logo", "name", "number", "poster", "rating")}

    def channel_list(self, m, q, body):
        u = self.user_of(q)
        return [self.channel_out(c) for c in sorted(self.channels.values(), key=lambda c: c["number"]) if c["id"] in u["channels"]]

    def channel(self, m, q, body):
        return self.channel_out(self.allowed_channel(self.user_of(q), int(m[1])))

    def categories(self, m, q, body):
        self.user_of(q)
        return self.d["categories"]

    def guide(self, m, q, body):
        c = self.allowed_channel(self.user_of(q), int(m[1]))
        progs = sorted((self.anchor + p["start"] * 60, self.anchor + (p["start"] + p["minutes"]) * 60, p["title"])
                       for p in self.d["programmes"].get(str(c["id"]), []))
        now = time.time()
        if "now" in q:  # the programme on air and the one after it
            cur = [p for p in progs if p[0] <= now < p[1]]
            nxt = [p for p in progs if p[0] >= (cur[0][1] if cur else now)]
            progs = cur[:1] + nxt[:1]
        elif "start" in q or "stop" in q:
            try:
                start, stop = float(q.get("start") or 0), float(q.get("stop") or math.inf)
            except ValueError:
                raise HttpError(400, "start and stop are epoch seconds")
            progs = [p for p in progs if p[1] > start and p[0] < stop]
        return [{"start": utc(a), "stop": utc(b), "title": t} for a, b, t in progs]

    def live(self, m, q, body):
        self.allowed_channel(self.user_of(q), int(m[1]))
        step = float(self.d["clip_seconds"])
        seq = int(time.time() / step) - 2
        lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % math.ceil(step),
                 "#EXT-X-MEDIA-SEQUENCE:%d" % seq, "#EXT-X-DISCONTINUITY-SEQUENCE:%d" % seq]
        for i in range(3):  # every segment is the same clip, so each one starts a new discontinuity
            lines += (["#EXT-X-DISCONTINUITY"] if i else []) + ["#EXTINF:%.3f," % step, "/media/clip.ts"]
        return 200, "application/vnd.apple.mpegurl", ("\n".join(lines) + "\n").encode()

    # --- VOD ---
    def find(self, name):
        if name not in self.index:
            raise HttpError(404, "no such title")
        return self.index[name]

    def duration(self, name):
        t, ep, s, n = self.find(name)
        if ep or "seasons" not in t:
            return (ep or t)["duration"]
        return sum(e["duration"] for eps in t["seasons"].values() for e in eps)

    def watched(self, uid, name):
        return self.watching.get((uid, name), [0])[0]

    def metadata(self, t, ep, s, n):
        return {"ageRating": t["age"], "audio": t["language"], "boxOffice": "", "category": "series" if "seasons" in t else "movie",
                "episodeNumber": n or "", "id": t["id"] * 100 + int(n) if ep else t["id"], "originalLanguage": t["language"],
                "genres": [{"name": g} for g in t["genres"]], "originalTitle": t["original"], "portugueseTitle": t["title"],
                "portugueseTitleEpisode": ep["title"] if ep else None, "season": s or "", "synopsis": t["synopsis"],
                "synopsisSummary": t["synopsis"], "year": t["year"]}

    def full_info(self, uid, name):
        t, ep, s, n = self.find(name)
        meta, dur = self.metadata(t, ep, s, n), self.duration(name)
        out = {"ageRating": t["age"], "available": str(t["charge"] != "None").lower(), "originalTitle": t["original"],
               "portugueseTitle": ep["title"] if ep else t["title"], "commercial_charge": t["charge"], "seasons": None,
               "id": meta["id"], "idMultimedia": t["id"], "metadata": meta,
               "multimedia": {"id": t["id"], "originalTitle": t["original"]}, "name": name,
               "playlist": "/media/v/%s/a/playlist.m3u8" % name, "selling": t["selling"], "size": dur,
               "synopsis": t["synopsis"], "synopsisSummary": t["synopsis"], "year": t["year"],
               "video_duration": str(dur), "watching_time": str(self.watched(uid, name))}
        if "seasons" in t and not ep:
            out["seasons"] = {s: {str(i): self.full_info(uid, e["name"]) for i, e in enumerate(eps, 1)}
                              for s, eps in t["seasons"].items()}
        return out

    def vod_dto(self, uid, name):
        t, ep, s, n = self.find(name)
        title, dur = t["title"], str(self.duration(name))
        return {"episodeNumber": n or "", "idMultimedia": t["id"], "multimediaTitle": "%s T%sE%s - %s" % (title, s, n, ep["title"]) if ep else "",
                "name": name, "portugueseTitle": title, "portuguese_title": title, "seasonNumber": s or "", "selling": t["selling"],
                "time": str(self.watched(uid, name)), "videoDuration": dur, "video_duration": dur}

    def vod_categories(self, m, q, body):
        u = self.owner(q, unquote(m[1]))
        out = []
        for c in self.d["vod_categories"]:
            names = c["vods"]
            if c["theme"] == "watching":  # the titles this account has watched, latest first
                seen = sorted(((w[1], n) for (uid, n), w in self.watching.items() if uid == u["id"] and w[0] > 0), reverse=True)
                names = [n for _, n in seen]
                if not names:
                    continue
            out.append({"theme": c["theme"], "title": c["title"], "vods": [self.vod_dto(u["id"], n) for n in names]})
        return out

    def vod_metadata(self, m, q, body):
        u = self.owner(q, unquote(m[1]))
        return self.full_info(u["id"], unquote(m[2]))

    def search(self, m, q, body):
        self.user_of(q)
        text = unquote(m[1]).strip().lower()
        hits = [t for t in self.d["titles"] if text and (text in t["title"].lower() or text in t["original"].lower())]
        return {"vods": [{"name": t["name"], "selling": t["selling"], "position": i} for i, t in enumerate(hits)]}

    def watching_time(self, m, q, body):
        u, name = self.owner(q, unquote(m[1])), unquote(m[2])
        self.find(name)
        if not isinstance(body.get("time"), int) or body["time"] < 0:
            raise HttpError(400, "body must be {\"time\": seconds}")
        self.watching[(u["id"], name)] = [body["time"], time.time()]
        return {"name": name, "time": body["time"]}

    def purchase_email(self, m, q, body):
        u = self.user_by_email(q.get("email"))
        if u is None:
            raise HttpError(404, "no such account")
        t = self.find(q.get("movie_name", ""))[0]
        if not t["selling"] or t["charge"] == "None":
            raise HttpError(400, "title not for sale")
        self.purchase_emails.append({"account": u["id"], "email": u["email"], "user": q.get("user", ""), "vod": q["movie_name"],
                                     "provider": q.get("providerUrl", ""), "lang": q.get("lang", ""), "at": int(time.time())})
        return {"sent": True}

    def purchase_check(self, m, q, body):
        u = self.user_by_email(unquote(m[1]))
        if u is None:
            raise HttpError(404, "no such account")
        name = unquote(m[2])
        self.find(name)
        if (u["id"], name) not in self.bought:
            raise HttpError(402, "unpaid")
        return {"paid": True, "vod": name}

    def playable(self, q, name):
        u = self.user_of(q)
        t, ep, s, n = self.find(name)
        if "seasons" in t and not ep:
            raise HttpError(404, "a series has no stream; play an episode")
        if t["selling"] and (u["id"], t["name"]) not in self.bought:
            raise HttpError(402, "title not bought")
        return t, self.duration(name)

    def master(self, m, q, body):
        name = unquote(m[1])
        t, _ = self.playable(q, name)
        tq = "?t=" + q["t"]
        lines = ["#EXTM3U", "#EXT-X-VERSION:4", "#EXT-X-INDEPENDENT-SEGMENTS",
                 '#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="audio",NAME="Original",LANGUAGE="%s",DEFAULT=YES,AUTOSELECT=YES,URI="audio-orig.m3u8%s"' % (t["language"], tq)]
        if t["language"] != "pt":
            lines.append('#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="audio",NAME="Dublado",LANGUAGE="pt",DEFAULT=NO,AUTOSELECT=YES,URI="audio-dub.m3u8%s"' % tq)
        lines += ['#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subtitle",NAME="Portugues",LANGUAGE="pt",DEFAULT=NO,AUTOSELECT=YES,URI="subs-pt.m3u8%s"' % tq,
                  '#EXT-X-STREAM-INF:BANDWIDTH=120000,RESOLUTION=160x90,CODECS="%s",AUDIO="audio",SUBTITLES="subtitle"' % CODECS,
                  "video.m3u8" + tq]
        return 200, "application/vnd.apple.mpegurl", ("\n".join(lines) + "\n").encode()

    def media(self, m, q, body):
        t, dur = self.playable(q, unquote(m[1]))
        if m[2] == "audio-dub" and t["language"] == "pt":
            raise HttpError(404, "no such rendition")
        step = float(self.d["clip_seconds"])
        seg = "/media/clip.vtt" if m[2] == "subs-pt" else "/media/clip.ts"
        lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % math.ceil(step), "#EXT-X-MEDIA-SEQUENCE:0",
                 "#EXT-X-PLAYLIST-TYPE:VOD"]
        for i in range(max(1, math.ceil(dur / step))):  # the title's length in repeats of the clip
            lines += (["#EXT-X-DISCONTINUITY"] if i else []) + ["#EXTINF:%.3f," % min(step, dur - i * step), seg]
        lines.append("#EXT-X-ENDLIST")
        return 200, "application/vnd.apple.mpegurl", ("\n".join(lines) + "\n").encode()

    def clip_file(self, m, q, body):
        return (200, "video/mp2t", self.clip) if m[1] == "ts" else (200, "text/vtt", self.vtt)

    # --- images and update ---
    def image(self, m, q, body):
        path, w, h = m[1], m[2], m[3]
        if path not in self.images:
            raise HttpError(404, "no such image")
        w, h = (min(max(int(w), 1), 4096), min(max(int(h), 1), 4096)) if w else (320, 180)
        digest = hashlib.md5(path.encode()).digest()
        rgb = tuple(48 + b % 160 for b in digest[:3])
        key = (w, h, rgb)
        if key not in self.image_cache:
            self.image_cache[key] = png(w, h, rgb)
        return 200, "image/png", self.image_cache[key]

    def update_xml(self, m, q, body, host):
        xml = ('<?xml version="1.0" encoding="UTF-8"?>\n<update>\n  <version>%d</version>\n  <url>http://%s%s</url>\n</update>\n'
               % (int(self.update["version"]), host, self.update["apk"]))
        return 200, "application/xml", xml.encode()

    def apk(self, m, q, body):
        if m[0] != self.update["apk"]:
            raise HttpError(404, "no such package")
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w") as z:  # an unsigned archive: no signature block, no certificate
            z.writestr("README.txt", "Unsigned package served by the stand-in backend (version %s).\n" % self.update["version"])
        return 200, "application/vnd.android.package-archive", buf.getvalue()

    # --- test hooks ---
    def hook(self, m, q, body):
        action = m[1]
        if action == "reset":
            self.reset()
        elif action == "confirm-email":
            req = next((r for r in reversed(self.confirmations) if r["email"].lower() == q.get("email", "").lower()), None)
            if req is None:
                raise HttpError(404, "no confirmation was sent to that address")
            other = self.user_by_email(req["email"])
            if other is not None and other["id"] != req["account"]:
                raise HttpError(409, "address belongs to another account")
            self.users[req["account"]].update(email=req["email"], validated_email=True)
        elif action == "buy":
            u = self.user_by_email(q.get("email"))
            if u is None:
                raise HttpError(404, "no such account")
            self.find(q.get("vod", ""))
            self.bought.add((u["id"], q["vod"]))
        elif action == "expire":
            u = self.user_by_email(q.get("email"))
            if u is None:
                raise HttpError(404, "no such account")
            for tok in self.tokens.values():
                if tok["user"] == u["id"]:
                    tok["expire"] = time.time()
        elif action in ("lifetime", "update"):
            try:
                value = int(q.get("seconds" if action == "lifetime" else "version", ""))
            except ValueError:
                raise HttpError(400, "a whole number is required")
            if action == "lifetime":
                self.lifetime = value
            else:
                self.update["version"] = value
        else:
            raise HttpError(404, "no such hook")
        return {"ok": True}

    def state(self, m, q, body):
        return {"sessions": {self.users[uid]["email"]: sum(1 for v in self.sessions.values() if v == uid) for uid in self.users},
                "users": {u["email"]: {"validated_email": u["validated_email"]} for u in self.users.values()},
                "confirmations": self.confirmations, "purchase_emails": self.purchase_emails,
                "bought": sorted("%s %s" % (self.users[uid]["email"], n) for uid, n in self.bought),
                "watching": {"%s %s" % (self.users[uid]["email"], n): w[0] for (uid, n), w in self.watching.items()},
                "token_lifetime": self.lifetime, "update_version": self.update["version"]}


B = Backend()
ROUTES = [
    ("POST", r"/auth", B.auth), ("PUT", r"/auth", B.logout),
    ("GET", r"/self/accounts", B.self_account), ("POST", r"/email/confirmation", B.email_confirmation),
    ("GET", r"/channels", B.channel_list), ("GET", r"/channels/(\d+)", B.channel),
    ("GET", r"/categories", B.categories), ("GET", r"/guide/(\d+)", B.guide),
    ("GET", r"/live/(\d+)/index\.m3u8", B.live),
    ("GET", r"/vod/categories/([^/]+)/1", B.vod_categories), ("GET", r"/app/metadata/([^/]+)/1/([^/]+)", B.vod_metadata),
    ("GET", r"/app/search/([^/]*)", B.search), ("PUT", r"/profile-vod/([^/]+)/1/vod/watching/([^/]+)", B.watching_time),
    ("POST", r"/email/purchase", B.purchase_email), ("GET", r"/accounts/tvod/([^/]+)/([^/]+)", B.purchase_check),
    ("GET", r"/media/v/([^/]+)/a/playlist\.m3u8", B.master),
    ("GET", r"/media/v/([^/]+)/a/(video|audio-orig|audio-dub|subs-pt)\.m3u8", B.media),
    ("GET", r"/media/clip\.(ts|vtt)", B.clip_file),
    ("GET", r"((?:/images|/logo)/.+?)(?:_(\d+)_(\d+))?", B.image),
    ("GET", r"/apks/update-stb\.xml", B.update_xml), ("GET", r"/apks/[^/]+\.apk", B.apk),
    ("POST", r"/_test/([a-z-]+)", B.hook), ("GET", r"/_test/state", B.state),
]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def handle_any(self):
        parts = urlsplit(self.path)
        path = re.sub("/{2,}", "/", parts.path)
        q = {k: v[-1] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            try:
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                raise HttpError(400, "body is not JSON")
            for method, pattern, fn in ROUTES:
                m = re.fullmatch(pattern, path)
                if m and method == self.command:
                    with LOCK:
                        body = body if isinstance(body, dict) else {}
                        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
                        result = fn(m, q, body, host) if fn == B.update_xml else fn(m, q, body)
                    break
            else:
                known = any(re.fullmatch(p, path) for _, p, _ in ROUTES)
                raise HttpError(405 if known else 404, "no such endpoint")
        except HttpError as e:
            result = (e.status, "application/json", json.dumps({"status": e.status, "error": e.message}).encode())
        except Exception as e:  # a fault of this stand-in: say so instead of dropping the connection
            print("backend error on %s %s: %r" % (self.command, self.path, e), file=sys.stderr, flush=True)
            result = (500, "application/json", json.dumps({"status": 500, "error": repr(e)}).encode())
        if not isinstance(result, tuple):  # one line of JSON: the app reads the guide and categories line by line
            result = (200, "application/json; charset=utf-8", json.dumps(result, separators=(",", ":")).encode())
        status, ctype, data = result
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = handle_any


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the provider's backend")
    parser.add_argument("--port", type=int, default=18089)
    parser.add_argument("--host", default="127.0.0.1")
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    print("backend listening on %d" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
