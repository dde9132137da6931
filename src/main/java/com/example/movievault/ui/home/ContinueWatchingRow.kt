/*
 * Shows a horizontal "Continue watching" row of tiles on the home screen, and shows nothing when
 * no item is left to resume. The section filters the incoming list once per distinct list, then
 * hands each remaining item to a private tile composable with its own click callback. Each tile
 * stacks a poster, a play badge and a progress bar in one box, then adds a one-line title and an
 * optional caption below it.
 */
package com.example.movievault.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.movievault.R
import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.resumeCaption
import com.example.movievault.data.model.resumeItems
import com.example.movievault.ui.components.SectionHeader
import com.example.movievault.ui.components.VaultPosterImage
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant

/**
 * Used both as the tile width and as the poster's target width, so the requested image size
 * matches the tile.
 */
private val ContinuePosterWidth = 160.dp

@Composable
fun ContinueWatchingSection(
    items: List<ContinueWatchingItem>,
    onItemClick: (ContinueWatchingItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The filtered list is recomputed only when `items` changes, not on every recomposition.
    val activeItems = remember(items) { items.resumeItems() }
    // Returning early means the header is not drawn either, so an empty or fully filtered list
    // leaves no gap on the screen.
    if (activeItems.isEmpty()) return

    Column(modifier = modifier) {
        SectionHeader(title = "Continue watching")
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Lazy list keys must be unique, so two items with the same `uniqueKey()` would throw
            // at runtime. Stable keys let tiles keep their state when items move.
            items(activeItems, key = { it.uniqueKey() }) { item ->
                ContinueWatchingTile(
                    item = item,
                    onClick = { onItemClick(item) },
                )
            }
        }
    }
}

@Composable
private fun ContinueWatchingTile(
    item: ContinueWatchingItem,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .width(ContinuePosterWidth)
            .clickable(onClick = onClick),
    ) {
        // The box is 16:9, so a 160dp-wide tile gets a 90dp-tall poster area. Its children are
        // drawn in order: image first, then the badge and the bar on top of it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(14.dp)),
        ) {
            VaultPosterImage(
                posterPath = item.posterPath,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                targetWidth = ContinuePosterWidth,
            )
            // A 999dp corner radius is larger than any badge size, so the badge is clipped to a
            // circle or pill.
            Surface(
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(999.dp)),
                color = Color.Black.copy(alpha = 0.55f),
            ) {
                // The icon has no content description because the image below it already carries
                // the title.
                Icon(
                    painter = painterResource(R.drawable.ic_play),
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp),
                    tint = Color.White,
                )
            }
            // Progress is clamped to the 0..1 range, so 1.3 shows as full and -0.2 shows as empty.
            LinearProgressIndicator(
                progress = { item.progressPercent.coerceIn(0f, 1f) },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                color = vaultPrimary,
                trackColor = vaultSurfaceVariant,
            )
        }
        Text(
            text = item.title,
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // When the caption is null, the tile ends after the title.
        item.resumeCaption()?.let { caption ->
            Text(
                text = caption,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
