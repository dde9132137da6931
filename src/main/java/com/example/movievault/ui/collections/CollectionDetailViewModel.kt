/*
 * Loads one collection by id as soon as the view model is created and publishes each step through
 * uiState; retry reruns the same load, and Factory supplies the constructor arguments the default
 * provider cannot.
 */
package com.example.movievault.ui.collections

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.movievault.data.model.CollectionDetail
import com.example.movievault.data.repository.MovieRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Defaults start in loading, so the first frame shows the spinner before init's request returns.
 */
data class CollectionDetailUiState(
  val collection: CollectionDetail? = null,
  val isLoading: Boolean = true,
  val errorMessage: String? = null
)

class CollectionDetailViewModel(
  private val collectionId: Int,
  private val repository: MovieRepository
) : ViewModel() {
  private val _uiState = MutableStateFlow(CollectionDetailUiState())
  val uiState: StateFlow<CollectionDetailUiState> = _uiState.asStateFlow()

  private var loadJob: Job? = null

  init {
    load()
  }

  fun retry() = load()

  private fun load() {
    // Cancelling the previous job keeps a slow earlier request from overwriting the result of a
    // later retry.
    loadJob?.cancel()
    loadJob = viewModelScope.launch {
      // collection is left as it was, so a retry after a success keeps the old data in state.
      _uiState.update { it.copy(isLoading = true, errorMessage = null) }
      repository.getCollection(collectionId)
        .onSuccess { collection -> _uiState.update { it.copy(collection = collection, isLoading = false) } }
        .onFailure {
          // The exception's message is dropped for one fixed text, and collection is not cleared.
          _uiState.update {
            it.copy(isLoading = false, errorMessage = "Collection couldn't load. Check your connection and retry.")
          }
        }
    }
  }

  class Factory(
    private val collectionId: Int,
    private val repository: MovieRepository
  ) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      if (modelClass.isAssignableFrom(CollectionDetailViewModel::class.java)) {
        return CollectionDetailViewModel(collectionId, repository) as T
      }
      throw IllegalArgumentException("Unknown ViewModel class")
    }
  }
}
