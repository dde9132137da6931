/*
 * Keeps the continue-watching history as one JSON string in private SharedPreferences, with an
 * in-memory copy so a parsed list is reused until the next save. upsert moves an item to the front
 * and drops any older entry with the same uniqueKey, and each save trims the list to 500 items.
 */
package com.example.movievault.data.local

import android.content.Context
import android.content.SharedPreferences
import com.example.movievault.data.model.ContinueWatchingItem
import com.google.gson.Gson

class ContinueWatchingStore(
    context: Context,
    private val gson: Gson = Gson()
) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private var cached: List<ContinueWatchingItem>? = null

    fun load(): List<ContinueWatchingItem> {
        cached?.let { return it }
        val saved = prefs.getString(KEY_ITEMS, null) ?: return emptyList()
        return SavedItemsCodec.history(saved).also { cached = it }
    }

    fun upsert(item: ContinueWatchingItem) {
        val existing = load().filterNot { it.uniqueKey() == item.uniqueKey() }
        save((listOf(item) + existing).take(MAX_ITEMS))
    }

    fun save(items: List<ContinueWatchingItem>) {
        // cached is set before the write, so load returns the new list at once while apply writes
        // in the background.
        cached = items.take(MAX_ITEMS)
        prefs.edit()
            .putString(KEY_ITEMS, gson.toJson(cached))
            .apply()
    }

    private companion object {
        const val PREFS_NAME = "continue_watching"
        const val KEY_ITEMS = "items"
        const val MAX_ITEMS = 500
    }
}
