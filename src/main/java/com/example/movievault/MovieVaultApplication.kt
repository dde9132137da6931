/*
 * Holds the process-wide data objects: onCreate fills three lateinit properties that activities
 * read through the application instance, and their private setters keep any other class from
 * replacing them.
 */
package com.example.movievault

import android.app.Application
import com.example.movievault.data.api.TmdbClient
import com.example.movievault.data.local.WatchlistStore
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.data.repository.WatchlistRepository

/**
 * Builds the HTTP client first, then the three repositories the navigation graph shares.
 */
class MovieVaultApplication : Application() {
    /**
     * Reading any of these before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var movieRepository: MovieRepository
        private set
    lateinit var continueWatchingRepository: ContinueWatchingRepository
        private set
    lateinit var watchlistRepository: WatchlistRepository
        private set

    override fun onCreate() {
        super.onCreate()
        TmdbClient.init(cacheDir)
        // The key comes from the build-generated BuildConfig, not from runtime input.
        movieRepository = MovieRepository(apiKey = BuildConfig.TMDB_API_KEY)
        continueWatchingRepository = ContinueWatchingRepository(this)
        watchlistRepository = WatchlistRepository(WatchlistStore(this))
    }
}
