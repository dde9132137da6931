/*
 * Entry activity: draws edge to edge, then passes the repositories held by the application object
 * to the navigation graph inside the app theme, so the screens reached through the graph can share
 * them.
 */
package com.example.movievault

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.navigation.compose.rememberNavController
import com.example.movievault.ui.navigation.MovieNavGraph
import com.example.movievault.ui.theme.MovieVaultTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The cast throws ClassCastException unless the manifest registers MovieVaultApplication,
        // and its lateinit repositories are set because Application.onCreate runs before any
        // activity's onCreate.
        val app = application as MovieVaultApplication
        setContent {
            MovieVaultTheme {
                MovieNavGraph(
                    navController = rememberNavController(),
                    repository = app.movieRepository,
                    continueWatchingRepository = app.continueWatchingRepository,
                    watchlistRepository = app.watchlistRepository,
                )
            }
        }
    }
}
