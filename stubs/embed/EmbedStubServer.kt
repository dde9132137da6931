// A stand-in for the embed source, used by the start and the tests: an in-JVM HTTP server on
// 127.0.0.1 (any free port) serving /movie/{id} and /tv/{id}/{season}/{episode} pages that hold a
// player_iframe, the /player/... pages those point at (a bare <video>; its media path answers 404),
// and a page titled "Media not found" for a title it does not hold.
package stubs.embed

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object EmbedStubServer {
    private var server: HttpServer? = null
    private var baseUrl = ""

    /** Starts on the first call and returns the base URL; later calls return the same URL. */
    @Synchronized
    fun start(knownMovieIds: Set<Int>, knownTvIds: Set<Int>): String {
        if (server != null) return baseUrl
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        baseUrl = "http://127.0.0.1:${http.address.port}"
        http.createContext("/") { exchange ->
            val parts = exchange.requestURI.path.split('/').filter(String::isNotEmpty)
            val kind = parts.firstOrNull()
            val id = parts.getOrNull(1)?.toIntOrNull()
            val known = (kind == "movie" && parts.size == 2 && id in knownMovieIds) ||
                (kind == "tv" && parts.size == 4 && id in knownTvIds)
            val path = parts.drop(1).joinToString("/")
            val (status, html) = when {
                kind == "player" -> 200 to page("Player", "<video controls autoplay src=\"$baseUrl/media/$path.mp4\"></video>")
                known -> 200 to page("Embed", "<iframe id=\"player_iframe\" src=\"$baseUrl/player/$kind/$path\" allowfullscreen></iframe>")
                kind == "movie" || kind == "tv" -> 200 to page("Media not found", "")
                else -> 404 to page("Not found", "")
            }
            val bytes = html.toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
        server = http
        return baseUrl
    }

    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><title>$title</title></head><body style=\"margin:0;background:#000\">$body</body></html>"
}
