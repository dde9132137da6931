/*
 * Shows the user's watchlist as a list that can be filtered by status and sorted, and lets the
 * user undo a removal. Watchlist and continue-watching data come from two repository flows,
 * collected with lifecycle awareness. The status and sort chips write to saved state, and the
 * visible list is rebuilt from that state on every recomposition. MyListItem reports a removal
 * through a callback that sets removedItem, which keys the snackbar effect that can call restore.
 * Resume entries appear only under the Watching status.
 */
package com.example.movievault.ui.mylist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.resumeItems
import com.example.movievault.data.model.WatchlistItem
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.home.ContinueWatchingSection
import com.example.movievault.ui.shell.VaultBrowseTopBar
import com.example.movievault.ui.theme.vaultBackground

@Composable
fun MyListScreen(
    watchlistRepository: WatchlistRepository,
    continueWatchingRepository: ContinueWatchingRepository,
    onMovieClick: (Int) -> Unit,
    onTvShowClick: (Int) -> Unit,
    onContinueWatchingClick: (ContinueWatchingItem) -> Unit
) {
    val watchlist by watchlistRepository.items.collectAsStateWithLifecycle()
    val continueWatching by continueWatchingRepository.items.collectAsStateWithLifecycle()
    // These survive configuration changes through rememberSaveable, and the code matches them to
    // the chip labels by exact string equality, so the strings must stay identical.
    var category by rememberSaveable { mutableStateOf("Want to watch") }
    var sort by rememberSaveable { mutableStateOf("Recently added") }
    // Plain remember, so a pending undo offer is lost on configuration change.
    var removedItem by remember { mutableStateOf<WatchlistItem?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Offers an undo for the most recently removed item, then clears it.
    LaunchedEffect(removedItem) {
        // The effect also reruns when removedItem is reset to null, and it stops here in that
        // case.
        val item = removedItem ?: return@LaunchedEffect
        // showSnackbar suspends until Undo is tapped or the short timeout passes. If another
        // removal changes the key first, this coroutine is cancelled, and the earlier item loses
        // its undo offer.
        val result = snackbarHostState.showSnackbar(
            message = "Removed ${item.title}",
            actionLabel = "Undo",
            withDismissAction = false,
            duration = SnackbarDuration.Short
        )
        if (result == SnackbarResult.ActionPerformed) {
            watchlistRepository.restore(item)
        }
        // Resetting to null matters because mutableStateOf ignores a write of an equal value.
        // Without the reset, removing an equal item again would not restart the effect.
        removedItem = null
    }

    // Items with a null status count as "Want to watch", so they appear under the first chip.
    val baseList = watchlist.filter { (it.status ?: "Want to watch") == category }
    // Title sort lowercases titles, so "alien" and "Batman" sort by letter rather than by case.
    // Any other sort value falls back to newest addedAt first.
    val filteredList = if (sort == "Title A–Z") baseList.sortedBy { it.title.lowercase() } else baseList.sortedByDescending { it.addedAt }
    val resumeList = continueWatching.resumeItems()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(vaultBackground),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            VaultBrowseTopBar("My List")
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(listOf("Want to watch", "Watching", "Finished")) { status ->
                    FilterChip(
                        selected = category == status,
                        onClick = { category = status },
                        label = { Text(status) }
                    )
                }
            }
            Row(
                modifier = Modifier.padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                listOf("Recently added", "Title A–Z").forEach { option ->
                    FilterChip(
                        selected = sort == option,
                        onClick = { sort = option },
                        label = { Text(option) }
                    )
                }
            }
            LazyColumn(
                contentPadding = PaddingValues(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The resume section can appear above the empty message when no watchlist entries
                // are in Watching.
                if (category == "Watching" && resumeList.isNotEmpty()) {
                    item {
                        ContinueWatchingSection(resumeList, onContinueWatchingClick)
                    }
                }
                if (filteredList.isEmpty()) {
                    item { EmptyListMessage() }
                }
                // The key joins kind and tmdbId, so a movie and a show with the same id stay
                // distinct. LazyColumn requires unique keys, so a repeated kind-id pair would
                // throw.
                items(filteredList, key = { "${it.kind}-${it.tmdbId}" }) { item ->
                    MyListItem(item, watchlistRepository, onMovieClick, onTvShowClick, { removedItem = it })
                }
            }
        }
        // The host is placed inside the Box, not the Column, so it overlays the list at the bottom
        // center.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}
