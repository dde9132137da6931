/*
 * Renders search from SearchViewModel's uiState. The view model owns the query, the type filter
 * and the fetched lists, while sort, genre and year live in saveable local state. A blank query
 * selects the discovery lists with their loading and error flags; any other query selects the
 * search lists and theirs. Both run through searchResults with the same filter, year, genre and
 * sort. The body then shows a spinner, "No results", or rows that pass a movie or series id to the
 * matching callback.
 */
package com.example.movievault.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.movievault.data.model.MediaKind
import com.example.movievault.ui.components.RatingBadge
import com.example.movievault.ui.components.SearchLeadingIcon
import com.example.movievault.ui.components.VaultPosterImage
import com.example.movievault.ui.home.HomeGenres
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant

/**
 * The same value sets the drawn width and VaultPosterImage's targetWidth, so changing it changes
 * both.
 */
private val ResultPosterWidth = 64.dp

@Composable
fun SearchScreen(
    viewModel: SearchViewModel,
    shown: Boolean,
    onBack: () -> Unit,
    onOpenMovie: (Int) -> Unit,
    onOpenTv: (Int) -> Unit,
) {
    // collectAsStateWithLifecycle only gathers updates while the lifecycle is at least STARTED;
    // each new state object also recomputes results below, because the whole state is a remember
    // key.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The view model holds query and filter; sort, genre (0 = all) and year are only view choices.
    var sort by rememberSaveable { mutableStateOf(SearchSort.Relevance) }
    var genre by rememberSaveable { mutableIntStateOf(0) }
    var year by rememberSaveable { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    // Keyed on shown, so it reruns whenever shown changes but requests focus only when it becomes
    // true; effects run after composition, so the requester is already attached to the query
    // field.
    LaunchedEffect(shown) { if (shown) focusRequester.requestFocus() }

    // A blank query shows the discovery lists through the same filters and sort.
    val blank = state.query.isBlank()
    // Recomputed when state, sort, genre or year changes; blank needs no key of its own because it
    // derives from state.
    val results = remember(state, sort, genre, year) {
        if (blank) {
            searchResults(state.discoveryMovies, state.discoveryShows, "", state.filter, year, genre, sort)
        } else {
            searchResults(state.movies, state.shows, state.query, state.filter, year, genre, sort)
        }
    }
    // Loading and error follow the same source as results, so a failed search never shows the
    // discovery error and the reverse.
    val loading = if (blank) state.isDiscoveryLoading else state.isLoading
    // Discovery reports only a flag, so a fixed message is used when it is set and null otherwise;
    // a search passes the view model's message through unchanged.
    val error = if (blank) "Trending titles couldn't load.".takeIf { state.discoveryError } else state.errorMessage

    Column(Modifier.fillMaxSize().background(vaultBackground).statusBarsPadding()) {
        Row(Modifier.padding(end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            OutlinedTextField(
                value = state.query,
                onValueChange = viewModel::onQueryChange,
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                placeholder = { Text("Search movies and series") },
                leadingIcon = SearchLeadingIcon,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.submit() }),
            )
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Filter chips use the enum constant names and report to the view model; sort chips
            // use each constant's label and change only local state.
            items(SearchFilter.entries) { SearchChip(it.name, state.filter == it) { viewModel.onFilterChange(it) } }
            items(SearchSort.entries) { SearchChip(it.label, sort == it) { sort = it } }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            item {
                OutlinedTextField(
                    value = year,
                    onValueChange = { year = it.filter(Char::isDigit).take(4) },
                    modifier = Modifier.width(96.dp),
                    placeholder = { Text("Year") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
            item { SearchChip("All", genre == 0) { genre = 0 } }
            // Genre chips come only from the movie genre list; each stores its id, and the All
            // chip resets genre to 0.
            items(HomeGenres.movies) { SearchChip(it.name, genre == it.id) { genre = it.id } }
        }
        // weight(1f) gives the body all the height left below the field and the two chip rows.
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            // Order matters: loading wins over an error, and "No results" appears only when there
            // is no error; an error with no results gives a list holding just the message row.
            when {
                loading -> CircularProgressIndicator(color = vaultPrimary)
                error == null && results.isEmpty() -> Text("No results", color = vaultOnSurfaceMuted)
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A partial failure keeps the results that did load below the message.
                    error?.let { message ->
                        item {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(message, Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground)
                                // Retry reloads whichever source is showing: loadDiscovery for a
                                // blank query, submit for a typed one.
                                TextButton(onClick = { if (blank) viewModel.loadDiscovery() else viewModel.submit() }) { Text("Retry") }
                            }
                        }
                    }
                    // Keys keep row identity across re-sorts; LazyColumn rejects duplicate keys,
                    // so each result's key must be unique within the list.
                    items(results, key = { it.key }) { result ->
                        SearchResultRow(result) { if (result.kind == MediaKind.MOVIE) onOpenMovie(result.id) else onOpenTv(result.id) }
                    }
                }
            }
        }
    }
}

/**
 * Unselected chips sit on vaultSurfaceVariant; selected ones sit on vaultPrimary with the scheme's
 * onPrimary label, which MovieVaultTheme sets to vaultBackground.
 */
@Composable
private fun SearchChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        shape = RoundedCornerShape(12.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = vaultSurfaceVariant,
            selectedContainerColor = vaultPrimary,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
        ),
    )
}

@Composable
private fun SearchResultRow(result: SearchResult, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        // A 64dp width at a 2:3 aspect ratio gives a 96dp tall poster.
        VaultPosterImage(
            posterPath = result.poster,
            contentDescription = result.title,
            modifier = Modifier.width(ResultPosterWidth).aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)),
            targetWidth = ResultPosterWidth,
        )
        Column(Modifier.padding(horizontal = 12.dp).weight(1f)) {
            Text(result.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
            // Joins the year and the kind with " · ": a movie dated "2019-05-30" gives "2019 ·
            // Movie"; a null or blank date drops the year and leaves only the kind.
            Text(
                listOfNotNull(result.date?.take(4)?.takeIf { it.isNotBlank() }, if (result.kind == MediaKind.MOVIE) "Movie" else "Series").joinToString(" · "),
                color = vaultOnSurfaceMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        RatingBadge(result.rating)
    }
}
