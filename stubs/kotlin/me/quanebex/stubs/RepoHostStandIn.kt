/*
 * A stand-in for a code-hosting site's repository archives, used by the start command and the
 * tests; not part of the app. It serves each folder of its root as a repository and answers
 * `<owner>/<repo>/archive/HEAD.zip` as the site does: a redirect to the archive, a zip of the
 * folder's files under one top folder `<repo>-HEAD/`.
 */
package me.quanebex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Serves the repositories `root/<owner>/<repo>/` on 127.0.0.1: `GET /<owner>/<repo>/archive/HEAD.zip`
 * redirects to `/codeload/<owner>/<repo>/zip/HEAD`, which sends the zip; anything else is 404.
 *
 * @param port the port to listen on; 0 takes any free port.
 */
class RepoHostStandIn(private val root: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The address before `/<owner>/<repo>`, e.g. `http://127.0.0.1:PORT`. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): RepoHostStandIn {
        server.createContext("/") { exchange ->
            try {
                val parts = exchange.requestURI.path.trim('/').split('/')
                when {
                    parts.size == 4 && parts[2] == "archive" && parts[3] == "HEAD.zip" -> {
                        exchange.responseHeaders.add("Location", "/codeload/${parts[0]}/${parts[1]}/zip/HEAD")
                        exchange.sendResponseHeaders(302, -1)
                    }
                    parts.size == 5 && parts[0] == "codeload" && parts[3] == "zip" -> archive(exchange, parts[1], parts[2])
                    else -> exchange.sendResponseHeaders(404, -1)
                }
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    private fun archive(exchange: HttpExchange, owner: String, repo: String) {
        val folder = File(root, "$owner/$repo")
        if (!folder.isDirectory) return exchange.sendResponseHeaders(404, -1)
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                folder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach { file ->
                    zip.putNextEntry(ZipEntry("$repo-HEAD/" + file.relativeTo(folder).invariantSeparatorsPath))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/zip")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
