/*
 * Saves the watchlist as one JSON string in private SharedPreferences and reads it back through
 * SavedItemsCodec, so damaged entries are dropped on load. It keeps no in-memory copy and sets no
 * size limit.
 */
package com.example.movievault.data.local

import android.content.Context
import android.content.SharedPreferences
import com.example.movievault.data.model.WatchlistItem
import com.google.gson.Gson

class WatchlistStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun load(): List<WatchlistItem> {
        val saved = prefs.getString(KEY_ITEMS, null) ?: return emptyList()
        return SavedItemsCodec.watchlist(saved)
    }

    /**
     * apply writes to disk in the background, but a load right after it already reads the new
     * value.
     */
    fun save(items: List<WatchlistItem>) {
        prefs.edit()
            .putString(KEY_ITEMS, gson.toJson(items))
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "movievault_watchlist"
        private const val KEY_ITEMS = "items"
    }
}
