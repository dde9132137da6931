package com.example.movievault

import com.example.movievault.data.api.TmdbApi
import com.google.gson.JsonParser
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.embed.EmbedStubServer
import stubs.tmdb.TmdbStubServer

/**
 * Starts the stand-ins from stubs/ once per JVM and points the app's two settings at them. The
 * embed stand-in holds every catalogue title except [MISSING_MOVIE_ID], which it answers with
 * "Media not found". The settings are JVM-wide, so the first call (whichever class loader runs it)
 * starts both servers and later calls keep them.
 */
object StandIns {
    const val MISSING_MOVIE_ID = 1045

    @Synchronized
    fun start() {
        if (System.getProperty("movievault.tmdb.baseUrl") != null) return
        System.setProperty("movievault.tmdb.baseUrl", TmdbStubServer.start())
        val catalogue = JsonParser.parseReader(
            TmdbStubServer::class.java.getResourceAsStream("/tmdb/catalogue.json")!!.reader(),
        ).asJsonObject
        fun ids(key: String) = catalogue[key].asJsonArray.map { it.asJsonObject["id"].asInt }.toSet()
        System.setProperty(
            "movievault.embed.baseUrl",
            EmbedStubServer.start(ids("movies") - MISSING_MOVIE_ID, ids("tv")),
        )
    }

    /** The app's TMDB interface over the TMDB stand-in, for tests that build a MovieRepository. */
    fun tmdbApi(): TmdbApi = Retrofit.Builder().baseUrl(TmdbStubServer.start())
        .addConverterFactory(GsonConverterFactory.create()).build().create(TmdbApi::class.java)
}

/** Robolectric's runner, with the stand-ins started before the app's Application is created. */
class StandInsRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        StandIns.start()
    }
}
