package com.example.movievault.ui.player

import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.StreamMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/** The URL the player loads and the origins allowed to post to that page. */
data class StreamPlayback(val url: String, val allowedOrigins: Set<String>)

/**
 * Builds embed pages from the embed source in the `movievault.embed.baseUrl` system property; with
 * it unset or blank both resolutions return null.
 */
object StreamEmbedResolver {
    // Keeps no cache, and a new embed's unique query passes any cache on the way.
    private val client by lazy { OkHttpClient() }
    private val iframeTag = Regex("""<iframe\b[^>]*\bid\s*=\s*["']player_iframe["'][^>]*>""", RegexOption.IGNORE_CASE)
    private val srcAttribute = Regex("""\bsrc\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)

    /** Movie: {base}/movie/{id}; episode: {base}/tv/{id}/{season}/{episode}; a new embed adds ?attempt=. */
    private fun embedUrl(media: StreamMedia, hasNewEmbed: Boolean): HttpUrl? {
        val base = System.getProperty("movievault.embed.baseUrl")?.takeIf { it.isNotBlank() } ?: return null
        val path = if (media.kind == MediaKind.MOVIE) "movie/${media.tmdbId}"
        else "tv/${media.tmdbId}/${media.season}/${media.episode}"
        val url = "${base.trimEnd('/')}/$path".toHttpUrlOrNull() ?: return null
        return if (hasNewEmbed) url.newBuilder().addQueryParameter("attempt", System.nanoTime().toString()).build() else url
    }

    private fun origin(url: HttpUrl) = url.resolve("/")!!.toString().removeSuffix("/")

    /** The embed page itself. */
    suspend fun resolvePlayback(media: StreamMedia, hasNewEmbed: Boolean = false): StreamPlayback? =
        embedUrl(media, hasNewEmbed)?.let { StreamPlayback(it.toString(), setOf(origin(it))) }

    /** The src of the embed page's player_iframe, or null when the page has none or fails to load. */
    suspend fun resolveDirectPlayback(media: StreamMedia, hasNewEmbed: Boolean = false): StreamPlayback? {
        val page = embedUrl(media, hasNewEmbed) ?: return null
        return withContext(Dispatchers.IO) {
            runCatching {
                val html = client.newCall(Request.Builder().url(page).build()).execute()
                    .use { if (it.isSuccessful) it.body?.string() else null }
                val src = html?.let { iframeTag.find(it) }?.let { srcAttribute.find(it.value) }?.groupValues?.get(1)
                src?.let(page::resolve)?.let { StreamPlayback(it.toString(), setOf(origin(page), origin(it))) }
            }.getOrNull()
        }
    }
}
