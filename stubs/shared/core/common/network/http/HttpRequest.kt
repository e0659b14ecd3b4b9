/* Stand-in for the maker's in-house library: a blocking HTTP request whose response is read as text. */
package shared.core.common.network.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class HttpRequest(private val url: String, private val method: String, private val timeoutMs: Int) {

    /** Sends the request and reads the body; a status other than 2xx throws. */
    val response: String
        @Throws(IOException::class)
        get() {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = timeoutMs
                connection.readTimeout = timeoutMs
                val status = connection.responseCode
                if (status !in 200..299) throw IOException("HTTP $status for $url")
                return connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
}
