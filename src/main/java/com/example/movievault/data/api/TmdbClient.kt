/*
 * Builds one shared OkHttp client with a 10 MiB disk cache and exposes a Retrofit-backed TmdbApi
 * over it. init must run before the first access to api, because the retrofit getter throws an
 * error while no client exists; once a client is set, later init calls do nothing. A network
 * interceptor rewrites the caching headers of successful catalogue responses so the cache can
 * reuse them.
 */
package com.example.movievault.data.api

import com.example.movievault.BuildConfig
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TmdbClient {
    const val BASE_URL = "https://api.themoviedb.org/3/"
    const val IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w342"
    const val BACKDROP_BASE_URL = "https://image.tmdb.org/t/p/w780"
    const val PROFILE_BASE_URL = "https://image.tmdb.org/t/p/w185"

    private var okHttpClient: OkHttpClient? = null

    fun init(cacheDir: File) {
        // Only the first call builds the client; a later call with a different directory keeps the
        // original cache.
        if (okHttpClient != null) return
        // 10 × 1024 × 1024 = 10,485,760 bytes.
        val cacheSize = 10L * 1024L * 1024L
        val cache = Cache(cacheDir.resolve("tmdb_http_v2"), cacheSize)

        val builder = OkHttpClient.Builder()
            .cache(cache)
            .addNetworkInterceptor(CatalogueFreshnessInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)

        if (BuildConfig.DEBUG) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC
            builder.addInterceptor(logging)
        }

        okHttpClient = builder.build()
    }

    /**
     * The getter builds a Retrofit once, on first access; without init, that access throws
     * instead.
     */
    val api: TmdbApi by lazy { retrofit.create(TmdbApi::class.java) }

    private val retrofit: Retrofit
        get() {
            val client = okHttpClient ?: error("Call TmdbClient.init(cacheDir) from Application.onCreate")
            return Retrofit.Builder()
                .baseUrl(System.getProperty("movievault.tmdb.baseUrl") ?: BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

    // Lets successful catalogue listings be served from the HTTP cache for 15 minutes.
    private object CatalogueFreshnessInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            val path = chain.request().url.encodedPath
            // "/3/trending/movie/week" and "/3/discover/tv" match, and so does "/3/movie/popular"
            // through endsWith, but "/3/movie/popular/x" does not.
            val isCatalogueEndpoint = path.contains("/trending/") ||
                path.endsWith("/popular") ||
                path.contains("/discover/")
            // Error responses and other endpoints keep their server headers unchanged.
            if (!isCatalogueEndpoint || !response.isSuccessful) return response
            return response.newBuilder()
                .header("Cache-Control", "public, max-age=${15 * 60}")
                .removeHeader("Pragma")
                .build()
        }
    }
}
