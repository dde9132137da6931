/*
 * Lays out movie or TV summaries as a scrolling grid of poster cards, and draws single TMDB
 * posters for other screens. MoviePosterGrid and TvPosterGrid only supply accessors for id, title
 * and poster path to the shared generic PosterGrid. PosterGrid turns each item into a clickable
 * poster and title that reports just the item's id. Every poster goes through VaultPosterImage,
 * which either fills the slot with a placeholder box or loads the image through Coil at a pixel
 * size taken from the slot width.
 */
package com.example.movievault.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.example.movievault.data.api.TmdbClient
import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvShowSummary
import com.example.movievault.ui.theme.vaultSurfaceVariant

/**
 * Serves as both the grid's minimum column width and the decode width of each grid poster, so
 * changing it changes both together.
 */
private val GridPosterWidth = 110.dp

@Composable
fun MoviePosterGrid(movies: List<MovieSummary>, onMovieClick: (Int) -> Unit, modifier: Modifier = Modifier) {
    PosterGrid(movies, { it.id }, { it.title }, { it.posterPath }, onMovieClick, modifier)
}

@Composable
fun TvPosterGrid(shows: List<TvShowSummary>, onTvShowClick: (Int) -> Unit, modifier: Modifier = Modifier) {
    // Movies expose their label as title and shows as name; both map onto the same generic title
    // accessor.
    PosterGrid(shows, { it.id }, { it.name }, { it.posterPath }, onTvShowClick, modifier)
}

/**
 * Generic so that both summary types share one layout; the accessors are called per item during
 * composition, and onClick receives only the id, never the item.
 */
@Composable
private fun <T> PosterGrid(
    items: List<T>,
    id: (T) -> Int,
    title: (T) -> String,
    posterPath: (T) -> String?,
    onClick: (Int) -> Unit,
    modifier: Modifier,
) {
    // Adaptive columns fit as many columns of at least 110 dp as the width allows: a 400 dp screen
    // minus 32 dp padding leaves 368 dp, (368 + 12) / (110 + 12) gives 3 columns, each (368 − 24)
    // / 3 ≈ 114.7 dp wide.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(GridPosterWidth),
        modifier = modifier,
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // No key is given, so cells are tracked by position in the list.
        items(items) { item ->
            Column(Modifier.clickable { onClick(id(item)) }) {
                // The 2:3 ratio derives height from the cell width, so a 114.7 dp cell gets a
                // poster about 172 dp tall; clipping after sizing rounds the placeholder as well
                // as the image.
                VaultPosterImage(
                    posterPath = posterPath(item),
                    contentDescription = title(item),
                    modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(12.dp)),
                    targetWidth = GridPosterWidth,
                )
                Text(
                    text = title(item),
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.onBackground,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** A TMDB poster at [targetWidth]; a null path leaves a plain placeholder box. */
@Composable
fun VaultPosterImage(
    posterPath: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    targetWidth: Dp = GridPosterWidth,
) {
    // The placeholder reuses the caller's modifier, so it takes the same size and clip a loaded
    // poster would.
    if (posterPath == null) {
        Box(modifier.background(vaultSurfaceVariant))
        return
    }
    // Decoding at the slot's width keeps large posters from filling memory.
    val widthPx = with(LocalDensity.current) { targetWidth.roundToPx() }
    // The URL is the base constant joined directly to the stored path, with no separator added
    // here; Crop fills the 2:3 slot and trims any overflow.
    SubcomposeAsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(TmdbClient.IMAGE_BASE_URL + posterPath)
            .size(widthPx)
            .build(),
        contentDescription = contentDescription,
        modifier = modifier,
        loading = PosterLoading,
        contentScale = ContentScale.Crop,
    )
}
