/*
 * Renders the animated-titles browse screen. It collects the view model's UI state and draws a top
 * bar with a scrolling row of filter chips, one per catalog entry. Below the chips it shows a
 * spinner, an error message or a poster grid. Tapping a chip calls viewModel.select, and the
 * screen then redraws from the newly emitted state. Series and anime series catalogs use the show
 * list and TV grid, and every other catalog uses the movie list and movie grid.
 */
package com.example.movievault.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.movievault.ui.components.MoviePosterGrid
import com.example.movievault.ui.components.TvPosterGrid
import com.example.movievault.ui.shell.VaultBrowseTopBar
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant

@Composable
fun AnimatedBrowseScreen(
    viewModel: AnimatedBrowseViewModel,
    onMovieClick: (Int) -> Unit,
    onTvShowClick: (Int) -> Unit
) {
    // State is collected only while the lifecycle is at least STARTED, so updates arriving in the
    // background are applied when the screen becomes visible again.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Only these two entries count as series, so any other AnimatedCatalog entry falls through to
    // the movie list and grid.
    val isSeries = uiState.selected == AnimatedCatalog.Series ||
        uiState.selected == AnimatedCatalog.AnimeSeries
    // Emptiness is tested on the list the selected catalog will display. After switching from
    // movies to a series catalog with no shows yet, this still counts as empty and lets the
    // spinner appear.
    val isEmptyList = if (isSeries) uiState.shows.isEmpty() else uiState.movies.isEmpty()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(vaultBackground)
    ) {
        VaultBrowseTopBar("Animated")
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chips appear in the enum's declaration order, and a chip is highlighted when its
            // entry equals uiState.selected.
            AnimatedCatalog.entries.forEach { catalog ->
                FilterChip(
                    selected = uiState.selected == catalog,
                    onClick = { viewModel.select(catalog) },
                    label = { Text(catalog.label) },
                    shape = RoundedCornerShape(12.dp),
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = vaultSurfaceVariant,
                        selectedContainerColor = vaultPrimary,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                    )
                )
            }
        }
        when {
            // The spinner replaces content only while the displayed list is empty, so a reload
            // with items already present keeps the grid on screen. Because this branch comes
            // first, loading takes precedence over an error when both are set.
            uiState.isLoading && isEmptyList -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = vaultPrimary)
            }
            uiState.errorMessage != null && isEmptyList -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The branch condition already guarantees errorMessage is non-null here, so the
                // empty-string fallback only satisfies the type.
                Text(uiState.errorMessage ?: "", color = vaultOnSurfaceMuted)
            }
            else -> {
                // The same isSeries flag used for the emptiness test picks the grid, so the list
                // that was checked is the one that is shown.
                if (isSeries) {
                    TvPosterGrid(
                        shows = uiState.shows,
                        onTvShowClick = onTvShowClick,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    MoviePosterGrid(
                        movies = uiState.movies,
                        onMovieClick = onMovieClick,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }
}
