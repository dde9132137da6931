/*
 * Loads one collection's detail while holding a permit from the repository's limiter, returning
 * the collection id paired with a success or failure Result. A cached copy is reused unless a
 * refresh is forced, and each detail fetched from the API is stored in the repository cache.
 */
package com.example.movievault.data.repository

import com.example.movievault.data.model.CollectionDetail

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.withPermit

private class CollectionDetailFetcher(
    private val repository: MovieRepository,
    private val id: Int,
    private val forceRefresh: Boolean
) {
    // Runs under the repository's fetch limiter; failures other than cancellation become a failed Result.
    suspend fun fetch(): Pair<Int, Result<CollectionDetail>> {
        val result = repository.collectionFetchLimiter.withPermit {
            try {
                Result.success(fetchDetail())
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so the coroutine still stops, rather than being
                // reported as a failed fetch.
                throw cancelled
            } catch (error: Exception) {
                Result.failure(error)
            }
        }
        return id to result
    }

    private suspend fun fetchDetail(): CollectionDetail {
        // With forceRefresh set, the cache is skipped, and the cached entry is then replaced by
        // the new response.
        if (!forceRefresh) {
            repository.collectionDetailCache[id]?.let { return it }
        }

        val detail = repository.api.getCollection(id, repository.apiKey)
        repository.collectionDetailCache[id] = detail
        return detail
    }
}
