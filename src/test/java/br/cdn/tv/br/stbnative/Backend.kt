package br.cdn.tv.br.stbnative

import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.util.Properties

/**
 * Starts the stand-in backend (stubs/backend/server.py) once for the test JVM, on the port that
 * assets/configuration.properties names, and makes the calls a user makes away from the app.
 */
object Backend {
    /**
     * Read from the app's own configuration, so the backend listens on the port the app calls.
     */
    val URL_BASE: String = File("src/main/assets/configuration.properties").inputStream()
        .use { Properties().apply { load(it) } }.getProperty("application.base_url")
    private val port = URL(URL_BASE).port

    fun start() {
        // Something already listens on the port (an earlier test in this JVM): only its state is
        // reset.
        if (listening()) { post("/_test/reset"); return }
        val process = ProcessBuilder("python3", File("stubs/backend/server.py").absolutePath, "--port", "$port")
            .redirectErrorStream(true).redirectOutput(File("target/backend.log")).start()
        // The backend process ends with the JVM.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Waits up to 100 × 100 ms, about 10 s, for the port to open.
        repeat(100) { if (listening()) return; Thread.sleep(100) }
        error("the stand-in backend did not start: see target/backend.log")
    }

    fun post(path: String): String {
        val connection = URL(URL_BASE + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    private fun listening() = try { Socket("127.0.0.1", port).close(); true } catch (e: Exception) { false }
}
