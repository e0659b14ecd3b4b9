/*
 * Stand-in for the servers the app talks to and that can't be had here: the remote config
 * server (remote-config.example) and Google Drive (www.googleapis.com, see DriveStandIn). It answers HTTPS on this machine at port 443; the JVM is pointed
 * at it by the hosts file beside it (jdk.net.hosts.file) and trusts its certificate through the
 * trust store beside it (javax.net.ssl.trustStore), which is also its key store.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** Serves the files under [root] by path, e.g. root/index_29.json at https://remote-config.example/index_29.json. */
class StandInServer(var root: File) {

    private var server: HttpsServer? = null

    /** Google Drive, told apart from the config server by the request's host. */
    val drive = DriveStandIn()

    fun start(): StandInServer {
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        https.httpsConfigurator = HttpsConfigurator(sslContext())
        https.createContext("/") { exchange ->
            try {
                if (exchange.requestHeaders.getFirst("Host")?.startsWith("www.googleapis.com") == true) drive.handle(exchange)
                else serveFile(exchange)
            } catch (e: Exception) {
                System.err.println("stand-in server: ${exchange.requestMethod} ${exchange.requestURI}: $e")
                throw e
            } finally {
                exchange.close()
            }
        }
        https.start()
        server = https
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serveFile(exchange: HttpExchange) {
        val file = File(root, exchange.requestURI.path.trimStart('/'))
        if (exchange.requestMethod != "GET" || !file.isFile || !file.canonicalPath.startsWith(root.canonicalPath)) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val type = when (file.extension) { "json" -> "application/json"; "png" -> "image/png"; else -> "text/plain" }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    private fun sslContext(): SSLContext {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }
}
