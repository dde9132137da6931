/*
 * Draws one watchlist row, made of poster, title, kind and status line, status chips and a remove
 * button, plus a plain message for an empty list. Tapping the row routes by kind to the movie or
 * TV callback with the stored TMDB id. Status changes and removal go straight to
 * WatchlistRepository. Removal calls the repository first and onRemove second, so the caller hears
 * of the item only after its removal has been requested.
 */
package com.example.movievault.ui.mylist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.WatchlistItem
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.components.VaultPosterImage
import com.example.movievault.ui.theme.vaultOnSurfaceMuted

/**
 * The same value sets the poster's drawn width and its decode width.
 */
private val ItemPosterWidth = 72.dp

/**
 * One watchlist entry: the chips move it to either of the other two statuses, and the close
 * button removes it before the screen offers Undo.
 */
@Composable
fun MyListItem(
    item: WatchlistItem,
    watchlistRepository: WatchlistRepository,
    onMovieClick: (Int) -> Unit,
    onTvShowClick: (Int) -> Unit,
    onRemove: (WatchlistItem) -> Unit
) {
    // Any kind other than MOVIE counts as a series, both for routing and for the label.
    val isMovie = item.kind == MediaKind.MOVIE
    // The whole row is clickable, but the chips and the close button consume their own taps, so
    // those don't also open the item.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { if (isMovie) onMovieClick(item.tmdbId) else onTvShowClick(item.tmdbId) }
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        VaultPosterImage(
            posterPath = item.posterPath,
            contentDescription = item.title,
            modifier = Modifier
                .width(ItemPosterWidth)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp)),
            targetWidth = ItemPosterWidth
        )
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                text = item.title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // A TV item with status "Watching" reads "Series · Watching"; the status string is
            // shown as stored.
            Text(
                text = (if (isMovie) "Movie" else "Series") + " · " + item.status,
                color = vaultOnSurfaceMuted,
                style = MaterialTheme.typography.bodySmall
            )
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Shows every status except the current one, so a known status gives two chips,
                // while a stored status that isn't one of these three gives all three.
                listOf("Want to watch", "Watching", "Finished").filter { it != item.status }.forEach { status ->
                    AssistChip(
                        onClick = { watchlistRepository.setStatus(item, status) },
                        label = { Text(status, style = MaterialTheme.typography.labelSmall) }
                    )
                }
            }
        }
        // The repository removal runs before onRemove, so the caller receives the removed item
        // after the change was requested.
        IconButton(onClick = { watchlistRepository.remove(item); onRemove(item) }) {
            Icon(Icons.Default.Close, contentDescription = "Remove", tint = vaultOnSurfaceMuted)
        }
    }
}

/**
 * Plain text with no condition; the caller decides when the list is empty.
 */
@Composable
fun EmptyListMessage() {
    Text(
        text = "Nothing here yet.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 32.dp),
        color = vaultOnSurfaceMuted,
        style = MaterialTheme.typography.bodyLarge
    )
}
