package com.example.movievault.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.StreamMedia
import com.example.movievault.data.repository.ContinueWatchingRepository

private fun vaultPlayerHistoryItems(historyItems: State<List<ContinueWatchingItem>>): List<ContinueWatchingItem> =
    historyItems.value

private fun vaultPlayerNext(next: MutableState<StreamMedia?>): StreamMedia? = next.value

private fun setVaultPlayerNext(next: MutableState<StreamMedia?>, media: StreamMedia?) {
    next.value = media
}

private fun updateVaultProgress(
    repo: ContinueWatchingRepository,
    media: StreamMedia,
    position: Double,
    duration: Double,
    forceSave: Boolean,
) = repo.updateProgress(media, position, duration, forceSave)

private fun flushVaultHistory(repo: ContinueWatchingRepository) =
    repo.flush()

private fun popVaultBackStack(navController: NavHostController) {
    navController.popBackStack()
}

// Navigates to the TV player route and removes the current destination
// from the back stack.
private fun navigateToTvPlayer(navController: NavHostController, media: StreamMedia) {
    // The route carries season and episode along with tmdbId, so each episode opens as its own
    // player destination.
    navController.navigate(Routes.tvPlayer(media.tmdbId, media.season, media.episode)) {
        // Inclusive, so the screen being left is popped as well and back skips it. With no current
        // destination, the id falls back to 0.
        popUpTo(navController.currentDestination?.id ?: 0) { inclusive = true }
    }
}
