/*
 * Draws one collection from its view model's state: the top bar shows the collection name, blank
 * until it loads, and the body shows a spinner, an error with retry, or a list of the collection's
 * movies. The back arrow calls onBack and a tapped row passes that movie's id to onMovieClick,
 * leaving navigation to the caller.
 */
package com.example.movievault.ui.collections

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.movievault.ui.components.VaultPosterImage
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary

/**
 * Sets both the poster's layout width and targetWidth below, so the two cannot drift apart.
 */
private val PartPosterWidth = 84.dp

@Composable
fun CollectionDetailScreen(
  viewModel: CollectionDetailViewModel,
  onBack: () -> Unit,
  onMovieClick: (Int) -> Unit,
) {
  // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
  // screen.
  val state by viewModel.uiState.collectAsStateWithLifecycle()
  // Copied into a local val so the when below can smart-cast it to non-null.
  val collection = state.collection
  Scaffold(
    containerColor = vaultBackground,
    topBar = {
      TopAppBar(
        title = { Text(collection?.name.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = { IconButton(onClick = onBack, content = CollectionDetailIcons.backIcon) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = vaultBackground),
      )
    },
  ) { padding ->
    Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
      // Branch order matters: loading wins even over a collection kept from an earlier load, and
      // an error wins over a collection too, since a failed retry leaves the old one in state;
      // when none holds, the box stays empty.
      when {
        state.isLoading -> CircularProgressIndicator(color = vaultPrimary)
        state.errorMessage != null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
          // Smart casts do not work through the delegated state, so checkNotNull restates the
          // branch's own test.
          Text(checkNotNull(state.errorMessage), modifier = Modifier.padding(horizontal = 32.dp))
          IconButton(onClick = viewModel::retry, content = CollectionDetailIcons.retryIcon)
        }
        collection != null -> LazyColumn(
          Modifier.fillMaxSize(),
          contentPadding = PaddingValues(20.dp),
          verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
          if (collection.overviewText.isNotBlank()) {
            item { Text(collection.overviewText, color = vaultOnSurfaceMuted, style = MaterialTheme.typography.bodyLarge) }
          }
          // Keys by movie id so rows keep their identity when the list changes; LazyColumn throws
          // if two parts share an id.
          items(collection.partsList, key = { it.id }) { movie ->
            Row(Modifier.fillMaxWidth().clickable { onMovieClick(movie.id) }, verticalAlignment = Alignment.CenterVertically) {
              // With aspectRatio 2:3 an 84dp wide poster is 126dp tall.
              VaultPosterImage(
                posterPath = movie.posterPath,
                contentDescription = movie.title,
                modifier = Modifier.width(PartPosterWidth).aspectRatio(2f / 3f).clip(RoundedCornerShape(10.dp)),
                targetWidth = PartPosterWidth,
              )
              // weight(1f) hands the text column whatever row width the poster leaves.
              Column(Modifier.padding(start = 16.dp).weight(1f)) {
                Text(movie.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
                // take(4) keeps the year, e.g. "2010-07-16" gives "2010"; a null date shows no
                // line.
                movie.releaseDate?.take(4)?.let { Text(it, color = vaultOnSurfaceMuted, style = MaterialTheme.typography.bodyMedium) }
              }
            }
          }
        }
      }
    }
  }
}
