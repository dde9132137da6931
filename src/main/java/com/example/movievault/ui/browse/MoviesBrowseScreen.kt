/*
 * Builds the movie browsing screen: a titled header, a horizontally scrolling row of genre filter
 * chips, and below them a spinner, an error message or a poster grid. All of it is drawn from the
 * view model's uiState, which is collected with lifecycle awareness, so each new state recomposes
 * the screen. Chips only report taps through selectGenre. Which chip is highlighted follows
 * selectedGenreId in the state, so the highlight moves only after the view model publishes a new
 * state.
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
import com.example.movievault.ui.shell.VaultBrowseTopBar
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant

/**
 * onMovieClick is handed unchanged to MoviePosterGrid, which decides which Int it supplies on a
 * tap.
 */
@Composable
fun MoviesBrowseScreen(
    viewModel: MoviesBrowseViewModel,
    onMovieClick: (Int) -> Unit,
) {
    // The by delegate reads the current State value on each access, so every use below sees the
    // latest emitted state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(vaultBackground),
    ) {
        VaultBrowseTopBar(title = "Movies")
        // horizontalScroll lets the chips run past the screen width, and rememberScrollState keeps
        // the scroll offset across recompositions.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The All chip is selected exactly when selectedGenreId is null, and tapping it sends
            // null to clear the filter. For example, with selectedGenreId 28 this chip is off and
            // only a genre whose id is 28 is on; an id matching no genre leaves every chip off.
            FilterChip(
                selected = uiState.selectedGenreId == null,
                onClick = { viewModel.selectGenre(null) },
                label = { Text("All") },
                shape = RoundedCornerShape(12.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = vaultSurfaceVariant,
                    selectedContainerColor = vaultPrimary,
                    selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
            // One chip per genre, in list order; the whole genre is sent on tap, but selection
            // compares only its id.
            uiState.genres.forEach { genre ->
                FilterChip(
                    selected = uiState.selectedGenreId == genre.id,
                    onClick = { viewModel.selectGenre(genre) },
                    label = { Text(genre.name) },
                    shape = RoundedCornerShape(12.dp),
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = vaultSurfaceVariant,
                        selectedContainerColor = vaultPrimary,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                )
            }
        }

        when {
            // Loading and error only replace the grid while no movies are held, so a reload leaves
            // shown posters on screen; a failed load drops them. Loading is tested first, so an
            // empty list that is both loading and in error shows the spinner.
            uiState.isLoading && uiState.movies.isEmpty() ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = vaultPrimary)
                }
            uiState.errorMessage != null && uiState.movies.isEmpty() ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The branch condition has already checked errorMessage for null; the !! is
                    // needed because Kotlin cannot smart-cast a property read through the
                    // delegated uiState.
                    Text(uiState.errorMessage!!, color = vaultOnSurfaceMuted)
                }
            else -> MoviePosterGrid(
                movies = uiState.movies,
                onMovieClick = onMovieClick,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
