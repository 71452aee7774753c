/*
 * A stand-in for a WebDAV server, used by the start command and the tests; not part of the app.
 * It is Tomcat's own WebdavServlet (org.apache.tomcat.embed:tomcat-embed-core, test scope),
 * writable, serving a folder on 127.0.0.1.
 */
package me.quanebex.stubs

import org.apache.catalina.servlets.WebdavServlet
import org.apache.catalina.startup.Tomcat
import java.io.File
import java.nio.file.Files

/**
 * Serves [root] over WebDAV (PROPFIND, MKCOL, PUT, GET, DELETE …) at [url].
 *
 * @param port the port to listen on; 0 takes any free port.
 */
class WebDavStandIn(private val root: File, private val port: Int = 0) {
    private val tomcat = Tomcat()

    /** The server's URL, without a trailing slash. */
    val url: String
        get() = "http://127.0.0.1:${tomcat.connector.localPort}/webdav"

    fun start(): WebDavStandIn {
        root.mkdirs()
        tomcat.setBaseDir(Files.createTempDirectory("webdav-stand-in").toString())
        tomcat.setPort(port)
        tomcat.connector.setProperty("address", "127.0.0.1")
        val context = tomcat.addContext("/webdav", root.absolutePath)
        Tomcat.addServlet(context, "webdav", WebdavServlet()).apply {
            addInitParameter("readonly", "false")
            addInitParameter("listings", "true")
            loadOnStartup = 1
        }
        context.addServletMappingDecoded("/*", "webdav")
        tomcat.start()
        return this
    }

    fun stop() {
        tomcat.stop()
        tomcat.destroy()
    }
}
