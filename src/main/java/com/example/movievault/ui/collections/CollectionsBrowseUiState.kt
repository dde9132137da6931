package com.example.movievault.ui.collections

import com.example.movievault.data.model.CollectionSummary

/**
 * A blank query shows the featured collections; any other query shows search results.
 */
data class CollectionsBrowseUiState(
  val query: String = "",
  val collections: List<CollectionSummary> = emptyList(),
  val isLoading: Boolean = false,
  val errorMessage: String? = null
)
