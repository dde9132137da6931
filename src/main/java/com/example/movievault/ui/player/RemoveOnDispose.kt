/*
 * Calls the removal lambda on disposal, catching and discarding any exception it throws.
 */
package com.example.movievault.ui.player

import androidx.compose.runtime.DisposableEffectResult

internal class RemoveOnDispose(
    private val remove: () -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { remove() }
    }
}
