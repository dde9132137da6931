/*
 * Shows a browsable list of series filtered by genre. It reads state from SeriesBrowseViewModel
 * and draws a scrollable row of genre filter chips, headed by an "All" chip. Below the chips it
 * shows a spinner, an error message or a poster grid, depending on the state. Chip taps go to
 * viewModel.selectGenre, and poster taps are passed on through onTvShowClick.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.movievault.R
import com.example.movievault.ui.components.TvPosterGrid
import com.example.movievault.ui.home.HomeGenre
import com.example.movievault.ui.shell.VaultBrowseTopBar
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant

@Composable
fun SeriesBrowseScreen(
    viewModel: SeriesBrowseViewModel,
    onTvShowClick: (Int) -> Unit
) {
    // Each new uiState value recomposes the screen. Collection pauses while the lifecycle is below
    // STARTED, so updates that arrive in the background are not drawn until the screen is started
    // again.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(vaultBackground)
    ) {
        VaultBrowseTopBar("Series")
        // horizontalScroll lets the chips run past the screen width. rememberScrollState keeps the
        // scroll offset across recompositions.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The "All" chip is selected exactly when selectedGenreId is null. Tapping it sends
            // null to selectGenre, which is the value that selects it.
            FilterChip(
                selected = uiState.selectedGenreId == null,
                onClick = { viewModel.selectGenre(null) },
                label = { Text(stringResource(R.string.home_genre_all)) },
                shape = RoundedCornerShape(12.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = vaultSurfaceVariant,
                    selectedContainerColor = vaultPrimary,
                    selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                )
            )
            // Each genre chip is selected when its id equals selectedGenreId. Tapping it passes
            // the whole HomeGenre to the view model, not just its id.
            uiState.genres.forEach { genre: HomeGenre ->
                FilterChip(
                    selected = uiState.selectedGenreId == genre.id,
                    onClick = { viewModel.selectGenre(genre) },
                    label = { Text(genre.name) },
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
            // The spinner shows only when nothing is loaded yet. A reload that already has shows
            // falls through to the grid, so the old posters stay visible. Loading is checked
            // before the error, so a load with no shows shows the spinner even if errorMessage is
            // set.
            uiState.isLoading && uiState.shows.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = vaultPrimary)
                }
            }
            // An error replaces the grid only when there are no shows; a failed load drops the
            // earlier results, so its error is shown.
            uiState.errorMessage != null && uiState.shows.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The !! relies on this branch's condition, which has already checked that
                    // errorMessage is not null.
                    Text(
                        text = uiState.errorMessage!!,
                        color = vaultOnSurfaceMuted
                    )
                }
            }
            else -> {
                // This branch covers every state that has shows: loading, error or neither. It
                // also covers the case with no shows, no error and no load in progress, where the
                // grid is passed an empty list.
                TvPosterGrid(
                    shows = uiState.shows,
                    onTvShowClick = onTvShowClick,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
