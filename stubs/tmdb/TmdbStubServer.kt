// A stand-in for the TMDB v3 API, used by the start and the tests: an in-JVM HTTP server on
// 127.0.0.1 (a free port) over the made-up catalogue in catalogue.json. It serves the paths
// TmdbApi calls, paged 20 a page; 401 without api_key, 404 for an unknown id or path.
package stubs.tmdb

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer

object TmdbStubServer {
    private const val PAGE_SIZE = 20
    private var server: HttpServer? = null

    private val catalogue: JsonObject by lazy {
        TmdbStubServer::class.java.getResourceAsStream("/tmdb/catalogue.json")!!.reader(Charsets.UTF_8)
            .use { JsonParser.parseReader(it).asJsonObject }
    }
    private val movies by lazy { list("movies") }
    private val shows by lazy { list("tv") }
    private val collections by lazy { list("collections") }
    private val movieKeys = listOf("id", "title", "overview", "poster_path", "backdrop_path", "release_date", "vote_average", "genre_ids", "original_language")
    private val tvKeys = listOf("id", "name", "overview", "poster_path", "backdrop_path", "first_air_date", "vote_average", "genre_ids", "original_language")
    private val collectionKeys = listOf("id", "name", "overview", "poster_path", "backdrop_path")

    /** Starts the server (once) and returns its base URL, http://127.0.0.1:PORT/3/. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/") { exchange -> respond(exchange) }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${running.address.port}/3/"
    }

    private fun respond(exchange: HttpExchange) = try {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val path = exchange.requestURI.path
        val (status, body) = when {
            query["api_key"].isNullOrBlank() -> 401 to failure(7, "Invalid API key: You must be granted a valid key.")
            !path.startsWith("/3/") -> 404 to null
            else -> runCatching { route(path.removePrefix("/3/").trimEnd('/').split('/'), query) }.getOrNull()
                .let { if (it == null) 404 to null else 200 to it }
        }
        val bytes = (body ?: failure(34, "The resource you requested could not be found.")).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    } finally {
        exchange.close()
    }

    private fun route(p: List<String>, q: Map<String, String>): JsonElement? {
        val page = q["page"]?.toInt() ?: 1
        val id = p.getOrNull(1)?.toIntOrNull()
        return when {
            // Trending ignores the time window, so day and week return the same list in catalogue
            // order. On TMDB the two windows give different lists.
            p.size == 3 && p[0] == "trending" && p[2] in listOf("day", "week") -> when (p[1]) {
                "movie" -> paged(movies, page, ::movieSummary)
                "tv" -> paged(shows, page, ::tvSummary)
                else -> null
            }
            // Popular lists are ordered here by vote_average, whereas TMDB orders them by
            // popularity.
            p == listOf("movie", "popular") -> paged(movies.sortedByDescending { it["vote_average"].asDouble }, page, ::movieSummary)
            p == listOf("tv", "popular") -> paged(shows.sortedByDescending { it["vote_average"].asDouble }, page, ::tvSummary)
            p == listOf("search", "movie") -> paged(movies.filter { matches(it["title"], q) }, page, ::movieSummary)
            p == listOf("search", "tv") -> paged(shows.filter { matches(it["name"], q) }, page, ::tvSummary)
            p == listOf("search", "collection") -> paged(collections.filter { matches(it["name"], q) }, page) { pick(it, collectionKeys) }
            // Discover applies only with_genres and with_original_language and keeps catalogue
            // order. It ignores sort_by and TMDB's other filters.
            p == listOf("discover", "movie") -> paged(discover(movies, q), page, ::movieSummary)
            p == listOf("discover", "tv") -> paged(discover(shows, q), page, ::tvSummary)
            p[0] == "movie" -> movies.firstOrNull { it["id"].asInt == id }?.let { movie ->
                when (p.drop(2)) {
                    listOf<String>() -> movieSummary(movie).apply {
                        remove("genre_ids")
                        add("genres", genres(movie))
                        add("runtime", movie["runtime"])
                    }
                    listOf("videos") -> videos(movie)
                    listOf("credits") -> credits(movie)
                    listOf("similar") -> paged(movies.filter { other ->
                        other !== movie && ids(other).any { it in ids(movie) }
                    }, page, ::movieSummary)
                    else -> null
                }
            }
            p[0] == "tv" -> shows.firstOrNull { it["id"].asInt == id }?.let { show ->
                when {
                    p.size == 2 -> tvDetail(show)
                    p.drop(2) == listOf("videos") -> videos(show)
                    p.size == 4 && p[2] == "season" -> seasons(show).firstOrNull { it["season_number"].asInt == p[3].toInt() }
                        ?.let { season(show, it) }
                    else -> null
                }
            }
            p[0] == "collection" && p.size == 2 -> collections.firstOrNull { it["id"].asInt == id }?.let { collection ->
                pick(collection, collectionKeys).apply {
                    add("parts", JsonArray().apply {
                        collection["parts"].asJsonArray.forEach { part -> add(movieSummary(movies.first { it["id"].asInt == part.asInt })) }
                    })
                }
            }
            else -> null
        }
    }

    private fun list(name: String) = catalogue[name].asJsonArray.map { it.asJsonObject }

    private fun pick(item: JsonObject, keys: List<String>) = JsonObject().apply {
        keys.forEach { add(it, item[it] ?: JsonNull.INSTANCE) }
    }

    private fun movieSummary(movie: JsonObject) = pick(movie, movieKeys)

    private fun tvSummary(show: JsonObject) = pick(show, tvKeys)

    private fun ids(item: JsonObject) = item["genre_ids"].asJsonArray.map { it.asInt }

    private fun genres(item: JsonObject) = JsonArray().apply {
        ids(item).forEach { id -> add(obj("id" to id, "name" to catalogue["genres"].asJsonObject[id.toString()].asString)) }
    }

    // Case-insensitive match from the start of a word (as TMDB's search: "har" finds "Harbor of
    // Echoes", not "Night Orchard") that also ignores accents ("amelie" finds "Amélie Nights").
    private fun fold(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()

    private fun matches(title: JsonElement, q: Map<String, String>): Boolean {
        val query = q["query"].orEmpty().trim()
        return query.isNotEmpty() && Regex("\\b" + Regex.escape(fold(query))).containsMatchIn(fold(title.asString))
    }

    // with_genres: a comma means all of, a pipe any of (as TMDB reads it).
    private fun discover(items: List<JsonObject>, q: Map<String, String>) = items.filter { item ->
        q["with_genres"]?.split(',')?.all { part -> part.split('|').any { it.toIntOrNull() in ids(item) } } != false &&
            q["with_original_language"].let { it == null || it == item["original_language"].asString }
    }

    private fun paged(items: List<JsonObject>, page: Int, summary: (JsonObject) -> JsonObject): JsonObject {
        require(page >= 1)
        return obj("page" to page, "total_pages" to maxOf(1, (items.size + PAGE_SIZE - 1) / PAGE_SIZE), "total_results" to items.size).apply {
            add("results", JsonArray().apply { items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { add(summary(it)) } })
        }
    }

    private fun seasons(show: JsonObject) = show["seasons"].asJsonArray.map { it.asJsonObject }

    private fun seasonName(season: JsonObject) = season["name"]?.asString ?: "Season ${season["season_number"].asInt}"

    private fun tvDetail(show: JsonObject) = tvSummary(show).apply {
        remove("genre_ids")
        add("genres", genres(show))
        addProperty("number_of_seasons", seasons(show).count { it["season_number"].asInt > 0 })
        add("seasons", JsonArray().apply {
            seasons(show).forEach { season ->
                add(obj("season_number" to season["season_number"].asInt, "episode_count" to season["episodes"].asJsonArray.size(), "name" to seasonName(season)))
            }
        })
    }

    private fun season(show: JsonObject, season: JsonObject): JsonObject {
        val number = season["season_number"].asInt
        return obj("season_number" to number, "name" to seasonName(season)).apply {
            add("episodes", JsonArray().apply {
                season["episodes"].asJsonArray.forEachIndexed { index, episode ->
                    val (name, overview) = episode.asJsonArray.map { it.asString }
                    // Episode ids are computed rather than TMDB's own: show 2001, season 1, third
                    // episode gives 2001103. still_path is always null, and every episode takes
                    // the show's runtime.
                    add(obj("id" to show["id"].asInt * 1000 + number * 100 + index + 1, "episode_number" to index + 1, "season_number" to number,
                        "name" to name, "overview" to overview, "still_path" to null, "runtime" to show["runtime"].asInt))
                }
            })
        }
    }

    private fun videos(item: JsonObject) = obj("id" to item["id"].asInt).apply {
        add("results", JsonArray().apply {
            item["trailer"]?.let { add(obj("key" to it.asString, "site" to "YouTube", "type" to "Trailer", "name" to "Official Trailer", "official" to true)) }
        })
    }

    private fun credits(movie: JsonObject) = obj("id" to movie["id"].asInt).apply {
        add("cast", JsonArray().apply {
            movie["cast"].asJsonArray.forEach { entry ->
                val (person, character, order) = entry.asJsonArray.map { it.asString }
                add(obj("id" to person.toInt(), "name" to catalogue["people"].asJsonObject[person].asString, "character" to character,
                    "profile_path" to null, "order" to order.toInt()))
            }
        })
    }

    private fun failure(code: Int, message: String) = obj("success" to false, "status_code" to code, "status_message" to message)

    private fun obj(vararg fields: Pair<String, Any?>) = JsonObject().apply {
        fields.forEach { (name, value) ->
            when (value) {
                is Number -> addProperty(name, value)
                is Boolean -> addProperty(name, value)
                null -> add(name, JsonNull.INSTANCE)
                else -> addProperty(name, value.toString())
            }
        }
    }
}
