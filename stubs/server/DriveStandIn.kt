/*
 * Stand-in for Google Drive's v3 API at www.googleapis.com, which can't be had here. It keeps the
 * files of the appDataFolder space with their bytes, and answers the calls that the Drive client
 * makes for the app: list with a query, create a folder, upload a file's content (the resumable
 * protocol), download it (alt=media, in ranges) and delete it. A request needs an OAuth token.
 */
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.util.UUID
import java.util.zip.GZIPInputStream

class DriveStandIn {

    class DriveFile(val id: String, val name: String, val mimeType: String, val parents: List<String>) {
        var content = ByteArray(0)
    }

    private val gson = Gson()
    private val pendingUploads = HashMap<String, DriveFile>()

    /** The stored files, oldest first. */
    val files = ArrayList<DriveFile>()

    fun handle(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            return send(exchange, 401, mapOf("error" to mapOf("code" to 401, "message" to "Login Required")))
        }
        val path = exchange.requestURI.path
        val query = parameters(exchange.requestURI.rawQuery)
        val fileId = path.removePrefix("/drive/v3/files/").takeIf { it != path }
        synchronized(this) {
            when {
                exchange.requestMethod == "GET" && path == "/drive/v3/files" -> list(exchange, query)
                exchange.requestMethod == "POST" && path == "/drive/v3/files" -> send(exchange, 200, json(store(metadata(exchange))))
                exchange.requestMethod == "POST" && path == "/upload/drive/v3/files" && query["uploadType"] == "resumable" -> startUpload(exchange)
                exchange.requestMethod == "PUT" && path == "/upload/drive/v3/files" && query["upload_id"] in pendingUploads -> finishUpload(exchange, query["upload_id"]!!)
                exchange.requestMethod == "GET" && fileId != null && query["alt"] == "media" -> download(exchange, fileId)
                exchange.requestMethod == "DELETE" && fileId != null -> delete(exchange, fileId)
                else -> send(exchange, 404, mapOf("error" to mapOf("code" to 404, "message" to "Not Found")))
            }
        }
    }

    private fun list(exchange: HttpExchange, query: Map<String, String>) {
        // Without a q parameter nothing is listed, because matches needs at least one known term,
        // whereas Drive lists every file in the space; terms of other forms, such as trashed =
        // false, are ignored instead of applied.
        val found = if (query["spaces"] != "appDataFolder") emptyList() else files.filter { matches(it, query["q"] ?: "") }
        // All matches come back in one page with no nextPageToken, whatever pageSize asks for.
        send(exchange, 200, mapOf("kind" to "drive#fileList", "files" to found.map { json(it) }))
    }

    /** The query forms the app sends: "mimeType = '…'", "name = '…'" and "'…' in parents", joined by "and". */
    private fun matches(file: DriveFile, q: String): Boolean {
        val value = """'((?:[^'\\]|\\.)*)'"""
        val terms = Regex("""(mimeType|name)\s*=\s*$value|$value\s+in\s+parents""").findAll(q).toList()
        return terms.isNotEmpty() && terms.all { term ->
            val (field, fieldValue, parent) = term.destructured
            when (field) {
                "mimeType" -> file.mimeType == unescape(fieldValue)
                "name" -> file.name == unescape(fieldValue)
                else -> unescape(parent) in file.parents
            }
        }
    }

    private fun startUpload(exchange: HttpExchange) {
        val uploadId = UUID.randomUUID().toString()
        pendingUploads[uploadId] = newFile(metadata(exchange))
        exchange.responseHeaders.add("Location", "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable&upload_id=$uploadId")
        exchange.sendResponseHeaders(200, -1)
    }

    private fun finishUpload(exchange: HttpExchange, uploadId: String) {
        val file = pendingUploads.remove(uploadId)!!
        // One PUT ends the upload with its whole body, unlike Drive, which answers 308 to a chunk
        // whose Content-Range marks it partial and keeps the file only after the last chunk.
        file.content = body(exchange)
        files.add(file)
        send(exchange, 200, json(file))
    }

    private fun download(exchange: HttpExchange, fileId: String) {
        val file = files.find { it.id == fileId } ?: return send(exchange, 404, mapOf("error" to mapOf("code" to 404)))
        val range = Regex("""bytes=(\d+)-(\d*)""").find(exchange.requestHeaders.getFirst("Range") ?: "")
        val bytes = file.content
        if (range == null || bytes.isEmpty()) {
            exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        val first = range.groupValues[1].toInt()
        val last = minOf(range.groupValues[2].toIntOrNull() ?: (bytes.size - 1), bytes.size - 1)
        exchange.responseHeaders.add("Content-Range", "bytes $first-$last/${bytes.size}")
        exchange.sendResponseHeaders(206, (last - first + 1).toLong())
        exchange.responseBody.write(bytes, first, last - first + 1)
    }

    private fun delete(exchange: HttpExchange, fileId: String) {
        if (!files.removeIf { it.id == fileId }) return send(exchange, 404, mapOf("error" to mapOf("code" to 404)))
        exchange.sendResponseHeaders(204, -1)
    }

    @Suppress("UNCHECKED_CAST")
    private fun metadata(exchange: HttpExchange): Map<String, Any?> =
        gson.fromJson(String(body(exchange)), Map::class.java) as Map<String, Any?>

    /** The request's body; the client gzips what it sends. */
    private fun body(exchange: HttpExchange): ByteArray {
        val stream = exchange.requestBody
        return (if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(stream) else stream).readBytes()
    }

    /**
     * Metadata without parents puts the file in appDataFolder here, while Drive puts it in My
     * Drive's root.
     */
    private fun newFile(metadata: Map<String, Any?>) = DriveFile(UUID.randomUUID().toString(), metadata["name"] as String,
        metadata["mimeType"] as? String ?: "application/octet-stream",
        (metadata["parents"] as? List<*>)?.map { it.toString() } ?: listOf("appDataFolder"))

    private fun store(metadata: Map<String, Any?>) = newFile(metadata).also { files.add(it) }

    private fun json(file: DriveFile) = mapOf("kind" to "drive#file", "id" to file.id, "name" to file.name,
        "mimeType" to file.mimeType, "parents" to file.parents)

    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parameters(rawQuery: String?): Map<String, String> = (rawQuery ?: "").split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun unescape(value: String) = value.replace(Regex("""\\(.)"""), "$1")
}
