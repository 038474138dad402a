/*
 * Runs the app under Robolectric as an interactive device. run() launches MainActivity, then takes
 * one command a line and turns it into remote key presses, committed text or clock advances. After
 * each command it lets the app settle, prints the screen's texts and writes a PNG. activities
 * mirrors the task's stack of activity controllers: follow() pushes what the app starts and pops
 * what finishes, and windows() derives from it which window roots are visible, the last taken as
 * the one on top. press, type, texts and show all work on that window list, while settle and
 * fastForward call follow and focusTop over and over so new activities, dialogs and window focus
 * keep up with the app.
 */
package br.cdn.tv.br.stbnative

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.hardware.input.InputManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.security.Permission
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInputEvent
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The start command's device (`./start`, README "Start"): launches MainActivity as Android does, then
 * reads one command a line (-Ddevice.input, else standard input), delivers it as the device does and
 * prints the texts on screen and writes a PNG of it to a folder (-Ddevice.screens, default
 * target/screens), where the app's log goes too (log.txt).
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = [DownloadManagerStandIn::class])
class Device {
    /**
     * Opened before run() redirects System.out, so the report keeps going to the real standard
     * output, or is appended to the file -Ddevice.output names.
     */
    private val out = System.getProperty("device.output")?.let { PrintStream(FileOutputStream(it, true), true) } ?: System.out
    private val screens = File(System.getProperty("device.screens", "target/screens"))
    /**
     * Controllers of the running activities, bottom first; the last one is on screen.
     */
    private val activities = ArrayList<ActivityController<out Activity>>()
    /**
     * Counts the screens shown and numbers the PNG files.
     */
    private var shown = 0
    /**
     * The toast already reported, so each toast is printed only once.
     */
    private var toast: Toast? = null
    /**
     * Messages gathered between screens, printed with the next one and then cleared.
     */
    private val notes = ArrayList<String>()
    /** The remote control: an external D-pad keypad (Compose moves focus out of text fields only for such keys). */
    private val remote by lazy {
        // Device id 1 with D-pad and keyboard sources, using the virtual keyboard's key map.
        InputDeviceBuilder.newBuilder().setId(1).setName("remote").setExternal(true)
            .setSources(InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD)
            .setKeyCharacterMap(KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)).build()
    }

    @Test
    fun run() {
        // Each run starts from an empty screens folder.
        screens.deleteRecursively()
        screens.mkdirs()
        ShadowLog.stream = PrintStream(File(screens, "log.txt"))
        // The app's own standard output goes to log.txt as well, keeping the report on out
        // readable.
        System.setOut(ShadowLog.stream)
        DeviceStandIns.addDecoders()
        // Registered with the input manager, so the app can look up the device that the key events
        // name.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager::class.java)).addInputDevice(remote)
        // The controller set up here is the bottom of the activity stack.
        activities += Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        show("start")
        // Installed after start-up: checkExit turns a process exit into Exit, and checkPermission
        // allows everything else.
        System.setSecurityManager(object : SecurityManager() { // the app may end its process (exitProcess)
            override fun checkExit(status: Int) = throw Exit(status)
            override fun checkPermission(permission: Permission) {}
        })
        val input = System.getProperty("device.input")?.let { File(it).bufferedReader() } ?: System.`in`.bufferedReader()
        for (line in input.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }) {
            // Splits the line into at most two parts, and the appended "" supplies an empty
            // argument: "wait" gives ("wait", "") and "type hello world" gives ("type", "hello
            // world").
            val (command, argument) = (line.split(Regex("\\s+"), 2) + "").take(2)
            try {
                when {
                    command == "quit" -> break
                    // The argument is in seconds and may be fractional: "wait 2.5" advances 2500
                    // ms, while a missing or non-numeric argument gives 1000 ms.
                    command == "wait" -> fastForward(((argument.toDoubleOrNull() ?: 1.0) * 1000).toLong())
                    command == "type" -> type(argument)
                    command in KEYS -> press(KEYS.getValue(command))
                    // A run of digits is pressed one key at a time, so "18" becomes 1 then 8.
                    command.all { it.isDigit() } -> command.forEach { press(KEYS.getValue("$it")) }
                    else -> { out.println("? $line: commands are ${KEYS.keys.joinToString(" ")} (or digits: 18), type TEXT, wait SECONDS, quit"); continue }
                }
                // Unknown commands skip this and show through continue; every other command is
                // followed by settling.
                settle()
            } catch (e: Throwable) {
                // The Exit may arrive wrapped in other exceptions, so the whole cause chain is
                // searched.
                val exit = generateSequence(e) { it.cause }.firstOrNull { it is Exit }
                out.println("== $line: " + (exit?.message ?: "the app crashed:"))
                // A crash prints its first eight stack-trace lines and an exit only its message;
                // either way the loop ends.
                if (exit == null) e.stackTraceToString().lines().take(8).forEach { out.println("  $it") }
                break
            }
            show(line)
            // Once the last activity has finished, the session ends too.
            if (activities.isEmpty()) break
        }
        // Removed after the loop, so exits are no longer intercepted.
        System.setSecurityManager(null)
    }

    /**
     * Carries the exit status in its message, which run() prints.
     */
    private class Exit(status: Int) : SecurityException("the app ended its process (exit status $status)")

    /** The device's key press: down and up to the focused window, through its view root (focus moves). */
    private fun press(code: Int) {
        /**
         * When no window is shown, the key press is dropped.
         */
        val root = windows().lastOrNull() ?: return
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // Down and up share one timestamp, and the remote's id and sources mark the event as
            // coming from an external D-pad.
            val event = KeyEvent(time, time, action, code, 0, 0, remote.id, 0, 0, remote.sources)
            // Setting the device on the shadow makes getDevice() on the event return the remote.
            Shadow.extract<ShadowInputEvent>(event).setDevice(remote)
            // Dispatched through the view root, so the key reaches the focused view and unhandled
            // D-pad keys move focus.
            root.dispatchInputEvent(event)
            // Idles after each half, so work posted by the down event runs before the up event
            // arrives.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Text from the on-screen keyboard: committed to the focused field through its input connection. */
    private fun type(text: String) {
        val focused = windows().lastOrNull()?.view?.findFocus()
        // A fresh EditorInfo is enough to ask the view for its input connection; views that take
        // no text return null.
        val connection = focused?.onCreateInputConnection(EditorInfo())
        // Cursor position 1 leaves the cursor after the committed text.
        if (connection == null) notes += "(nothing focused takes text)" else connection.commitText(text, 1)
    }

    /** `wait N`: N seconds pass on the device's clock, in short steps that give the app's threads time too. */
    private fun fastForward(ms: Long) {
        // ms is cut into 100 ms steps and any remainder is dropped: 2500 ms gives 25 steps and 250
        // ms gives 2.
        for (step in 0 until ms / 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real-time pause lets background threads, such as network calls, run between
            // clock steps.
            Thread.sleep(10)
            follow()
        }
    }

    /** Runs in real time until the screen has not changed for a second (5 s while busy; at most 10 s). */
    private fun settle() {
        // last holds the previous snapshot, and since holds the time it last changed.
        var last = ""
        var since = System.currentTimeMillis()
        val end = since + 10_000
        // Keeps going while under the 10 s cap and while the screen changed within the quiet
        // period, which grows to 5 s when the last snapshot showed a busy spinner.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < if ("(busy)" in last) 5000 else 1000) {
            Thread.sleep(50)
            // Each round sleeps 50 ms of real time and advances the looper's clock by the same
            // amount.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            follow()
            focusTop()
            val now = texts().toString().filterNot { it.isDigit() } // a ticking count is no change
            // Any difference restarts the quiet period.
            if (now != last) { last = now; since = System.currentTimeMillis() }
        }
    }

    /** As the window manager does: the top window has the focus (and a remote control leaves touch mode). */
    private fun focusTop() {
        val windows = windows()
        // Only windows whose focus is wrong get a change: focus for the last one, none for all
        // others.
        for (root in windows) if (root.view!!.hasWindowFocus() != (root === windows.last()))
            Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(root === windows.last())
        // ensureTouchMode is called by reflection with false, as a key press would leave touch
        // mode.
        windows.lastOrNull()?.let { ReflectionHelpers.callInstanceMethod<Any>(it, "ensureTouchMode", ClassParameter.from(Boolean::class.java, false)) }
    }

    /** Starts the activities the app starts (as Android does from their intents) and ends the finished ones. */
    private fun follow() {
        while (true) {
            // Drains every activity start recorded on the application.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            val name = intent.component?.className
            // An intent naming no component is reported in the next screen's notes instead of
            // being started.
            if (name == null) { notes += "(intent for another app: $intent)"; continue }
            // The current top is paused and stopped before the new one is built, as in a real task
            // switch.
            activities.lastOrNull()?.pause()?.stop()
            // The new activity is built from the class the intent names, given the intent itself,
            // and set up to visible on top.
            @Suppress("UNCHECKED_CAST")
            activities += Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
        }
        // Pops finished activities from the top, possibly several in a row.
        while (activities.isNotEmpty() && activities.last().get().isFinishing) {
            activities.removeAt(activities.size - 1).pause().stop().destroy()
            // The activity now on top is restarted, resumed and marked as the top resumed one.
            activities.lastOrNull()?.restart()?.resume()?.topActivityResumed(true)
        }
    }

    /** The shown windows: the top activity's and the windows over it (dialogs, pop-ups). */
    private fun windows(): List<ViewRootImpl> {
        // Decor views of the activities under the top one, whose windows stay registered but are
        // covered.
        val below = activities.dropLast(1).map { it.get().window.decorView }
        // mRoots is the window manager's private list of view roots, read by reflection; its order
        // is taken as the stacking order.
        val roots = ReflectionHelpers.getField<List<ViewRootImpl>>(WindowManagerGlobal.getInstance(), "mRoots")
        // Keeps the roots with a shown view that does not belong to a covered activity.
        return roots.filter { it.view != null && it.view!!.isShown && it.view !in below }
    }

    /**
     * The texts on screen, a block a window: labels joined on a line, (buttons) and [fields] on lines
     * of their own, ">" marking the focused one.
     */
    private fun texts(): List<String> {
        val lines = ArrayList<String>()
        for (root in windows()) {
            val view = root.view!!
            // Each window's block opens with a bracketed name: the top activity's class, the class
            // of the dialog owning that decor view, or "window".
            lines += "[" + (activities.lastOrNull()?.get()?.takeIf { it.window.decorView === view }?.javaClass?.simpleName
                ?: ShadowDialog.getShownDialogs().firstOrNull { it.window?.decorView === view }?.javaClass?.simpleName ?: "window") + "]"
            collect(view, lines)
        }
        val latest = ShadowToast.getLatestToast()
        // A toast is listed only when it differs from the one the last screen reported.
        if (latest != null && latest !== toast) lines += "toast: ${ShadowToast.getTextOfLatestToast()}"
        return lines
    }

    private fun add(lines: MutableList<String>, text: String, control: Boolean, focused: Boolean) {
        // Consecutive labels share a line, so "Title" then "Subtitle" become "  · Title |
        // Subtitle"; controls start their own line indented by two spaces, and an entry opening a
        // line while focused is prefixed "> ".
        if (!control && lines.lastOrNull()?.startsWith("  · ") == true) lines[lines.size - 1] += " | $text"
        else lines += (if (focused) "> " else if (control) "  " else "  · ") + text
    }

    private fun collect(view: View, lines: MutableList<String>) {
        // Views that are hidden, fully transparent or without visible area on screen are skipped
        // together with their children.
        if (!view.isShown || view.alpha == 0f || !view.getGlobalVisibleRect(Rect())) return
        // Compose hosts are read through their semantics tree instead of their child views.
        if (view is RootForTest) return semantics(view.semanticsOwner.rootSemanticsNode, lines)
        // Fields appear in brackets, showing their hint when empty, and focus counts only while
        // the window has it.
        if (view is EditText) add(lines, "[${view.text.ifEmpty { "hint: ${view.hint}" }}]", true, view.isFocused && view.hasWindowFocus())
        else if (view is TextView && view.text.isNotBlank() && Color.alpha(view.currentTextColor) > 0)
            // Focusable text is shown as a control in parentheses, while text in a fully
            // transparent colour was already excluded above.
            add(lines, if (view.isFocusable) "(${view.text})" else "${view.text}", view.isFocusable, view.isFocused && view.hasWindowFocus())
        else if (view.isFocused && view is ViewGroup && view.getFocusables(View.FOCUS_FORWARD).all { it === view }) {
            // A focused group that is its own only focusable counts as one control: its children's
            // texts, stripped of their prefixes, become its label, or its class name when they
            // have none.
            val inside = ArrayList<String>().also { for (i in 0 until view.childCount) collect(view.getChildAt(i), it) }
            // Returns here, so the children are not listed a second time.
            return add(lines, "(${inside.joinToString(" ") { it.trimStart(' ', '·', '>') }.ifEmpty { view.javaClass.simpleName }})", true, view.hasWindowFocus())
        } else if (view.isFocused) add(lines, "(${view.javaClass.simpleName})", true, view.hasWindowFocus())
        // This "(busy)" marker is what settle looks for to wait longer.
        if (view is ProgressBar && view.isIndeterminate) add(lines, "(busy)", false, false)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), lines)
    }

    private fun semantics(node: SemanticsNode, lines: MutableList<String>) {
        val config = node.config
        // Several text values of one node are joined with spaces.
        val text = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") ?: ""
        val focused = config.getOrNull(SemanticsProperties.Focused) == true
        val field = config.getOrNull(SemanticsProperties.EditableText)
        // A node with editable text is a field, and when that text is empty its Text value is
        // shown instead.
        if (field != null) add(lines, "[${field.ifEmpty { text }}]", true, focused)
        else if (text.isNotBlank()) add(lines, if (SemanticsActions.OnClick in config) "($text)" else text, SemanticsActions.OnClick in config, focused)
        // Walks the whole tree depth first, in child order.
        node.children.forEach { semantics(it, lines) }
    }

    /** Prints the texts on screen and writes the screen's PNG. */
    private fun show(command: String) {
        // Files are numbered in order with the command appended: "start" is 001, and a first
        // command "wait 2.5" gives "002-wait_2_5.png", since runs of other characters become one
        // underscore and the command part is cut to 30 characters.
        val file = File(screens, "%03d-%s.png".format(++shown, command.replace(Regex("[^A-Za-z0-9]+"), "_").take(30)))
        out.println("== $command  ($file)")
        (notes + texts()).forEach { out.println("  $it") }
        // Notes are printed once, ahead of the screen's texts.
        notes.clear()
        // Remembered, so texts() does not list this toast again.
        toast = ShadowToast.getLatestToast()
        // Without an activity there is nothing to draw, and no PNG is written.
        val decor = activities.lastOrNull()?.get()?.window?.decorView ?: return
        // The picture takes the size of the top activity's window, and the other windows are drawn
        // over it.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in windows()) {
            val view = root.view!!
            // Each window above the activity first dims everything drawn so far with translucent
            // black, as behind a dialog.
            if (view !== decor) canvas.drawColor(0x99000000.toInt())
            canvas.save()
            // Smaller windows are centred on the activity's window.
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            // The view root's attach info gets the current uptime as its drawing time before the
            // window is drawn.
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
            view.draw(canvas)
            canvas.restore()
        }
        // PNG is lossless, and 100 is the quality argument.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private companion object {
        /**
         * Maps command names to key codes, and digits 0 to 9 add keys "0" to "9": "7" maps to
         * KEYCODE_0 + 7, which is KEYCODE_7.
         */
        val KEYS = mapOf("up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
            "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
            "center" to KeyEvent.KEYCODE_DPAD_CENTER, "enter" to KeyEvent.KEYCODE_ENTER,
            "back" to KeyEvent.KEYCODE_BACK, "menu" to KeyEvent.KEYCODE_MENU) +
            (0..9).associate { "$it" to KeyEvent.KEYCODE_0 + it }
    }
}
