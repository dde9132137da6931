/*
 * Search screen for collections: a top bar and a text field sit above a body chosen from uiState,
 * and tapping a row passes that collection's id to onCollectionClick. The field is controlled: it
 * shows uiState.query and sends each edit to viewModel.onQueryChange, so typed text appears only
 * once the view model puts it in state. The body shows a spinner, an error with Retry, an empty
 * message or the list, and the first two appear only while no collections are held.
 */
package com.example.movievault.ui.collections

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.movievault.ui.components.RatingBadge
import com.example.movievault.ui.components.SearchLeadingIcon
import com.example.movievault.ui.components.VaultPosterImage
import com.example.movievault.ui.shell.VaultBrowseTopBar
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary

/**
 * Sets both the poster's layout width and targetWidth; with the 2:3 ratio an 80dp poster is 120dp
 * tall.
 */
private val CollectionPosterWidth = 80.dp

@Composable
fun CollectionsBrowseScreen(
  viewModel: CollectionsBrowseViewModel,
  onCollectionClick: (Int) -> Unit
) {
  // Collected only while the lifecycle is at least STARTED; each new state recomposes the whole
  // column.
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()

  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(vaultBackground)
  ) {
    VaultBrowseTopBar("Collections")
    OutlinedTextField(
      value = uiState.query,
      onValueChange = viewModel::onQueryChange,
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 20.dp, vertical = 4.dp),
      placeholder = { Text("Search collections") },
      leadingIcon = SearchLeadingIcon,
      singleLine = true,
      shape = RoundedCornerShape(12.dp)
    )
    // Worked case: isLoading true with five collections already held skips the first two branches
    // and keeps the list visible without a spinner.
    when {
      // As on the other browse screens, loading and error replace the list only while it is empty.
      uiState.isLoading && uiState.collections.isEmpty() ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
          CircularProgressIndicator(color = vaultPrimary)
        }
      // An error with items still held falls through to the list, so the message is not shown
      // then.
      uiState.errorMessage != null && uiState.collections.isEmpty() ->
        Column(
          modifier = Modifier.fillMaxSize().padding(32.dp),
          verticalArrangement = Arrangement.Center,
          horizontalAlignment = Alignment.CenterHorizontally
        ) {
          // The elvis only satisfies the type checker, since smart casts do not pass through the
          // delegated uiState.
          Text(uiState.errorMessage ?: "", color = vaultOnSurfaceMuted)
          Button(
            onClick = viewModel::retry,
            modifier = Modifier.padding(top = 16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = vaultPrimary)
          ) {
            CollectionsBrowseIcons.retryIcon()
            Text("Retry", modifier = Modifier.padding(start = 4.dp))
          }
        }
      // Reached only when nothing is loading, no error is set and the list is empty.
      uiState.collections.isEmpty() ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
          Text("No collections found.", color = vaultOnSurfaceMuted)
        }
      else -> LazyColumn(
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
      ) {
        // Keys by collection id; LazyColumn throws if two entries share one.
        items(uiState.collections, key = { it.id }) { collection ->
          Row(
            modifier = Modifier
              .fillMaxWidth()
              .clickable { onCollectionClick(collection.id) },
            verticalAlignment = Alignment.CenterVertically
          ) {
            VaultPosterImage(
              posterPath = collection.posterPath,
              contentDescription = collection.name,
              modifier = Modifier
                .width(CollectionPosterWidth)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp)),
              targetWidth = CollectionPosterWidth
            )
            // weight comes before padding, so the 12dp gap is taken from the weighted share rather
            // than added beside it.
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
              Text(
                text = collection.name,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium
              )
              // averageRating is null when no part is rated, and then no badge is drawn.
              collection.averageRating?.let { RatingBadge(it, Modifier.padding(top = 6.dp)) }
            }
          }
        }
      }
    }
  }
}
