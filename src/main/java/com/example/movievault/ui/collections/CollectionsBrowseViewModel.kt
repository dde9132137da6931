/*
 * Holds a browse screen's query, loading flag, error message and collections, and exposes them as
 * a read-only StateFlow. Loading starts on construction, query edits trigger a debounced load, and
 * retry forces a refresh. Each load cancels the previous job, so only the newest request can write
 * results.
 */
package com.example.movievault.ui.collections

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.movievault.data.repository.MovieRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CollectionsBrowseViewModel(
  private val repository: MovieRepository
) : ViewModel() {
  private val _uiState = MutableStateFlow(CollectionsBrowseUiState())
  val uiState: StateFlow<CollectionsBrowseUiState> = _uiState.asStateFlow()

  private var loadJob: Job? = null

  init {
    load()
  }

  fun onQueryChange(query: String) {
    // An unchanged query returns early so an in-flight load isn't cancelled for nothing.
    if (query == _uiState.value.query) return
    _uiState.update {
      it.copy(query = query, isLoading = true, errorMessage = null, collections = emptyList())
    }
    load(debounce = true)
  }

  fun retry() = load(forceRefresh = true)

  private fun load(debounce: Boolean = false, forceRefresh: Boolean = false) {
    loadJob?.cancel()
    // The trim happens before launch, so a query of only spaces loads featured collections instead
    // of searching.
    val query = _uiState.value.query.trim()
    loadJob = viewModelScope.launch {
      _uiState.update { it.copy(isLoading = true, errorMessage = null) }
      // Typing again within 350 ms cancels this job during the delay, so only the last edit
      // reaches the repository.
      if (debounce) delay(350)

      val result = if (query.isBlank()) {
        repository.getFeaturedCollections(forceRefresh = forceRefresh)
      } else {
        // Searches take no forceRefresh, so retry with a query just repeats the search.
        repository.searchCollections(query)
      }
      // Drop the result if a newer load has cancelled this one
      coroutineContext.ensureActive()

      result
        .onSuccess { collections ->
          _uiState.update {
            it.copy(collections = collections, isLoading = false, errorMessage = null)
          }
        }
        .onFailure {
          // Existing collections stay in place and the failure's cause is discarded.
          _uiState.update {
            it.copy(
              isLoading = false,
              errorMessage = "Collections couldn't load. Check your connection and retry."
            )
          }
        }
    }
  }

  class Factory(private val repository: MovieRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // Any class other than this ViewModel or one of its supertypes falls through to the
      // exception.
      if (modelClass.isAssignableFrom(CollectionsBrowseViewModel::class.java)) {
        return CollectionsBrowseViewModel(repository) as T
      }
      throw IllegalArgumentException("Unknown ViewModel class")
    }
  }
}
