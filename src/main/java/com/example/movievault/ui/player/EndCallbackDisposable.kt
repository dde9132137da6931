/*
 * Runs the end callback on disposal, reading the State only then so the latest lambda runs.
 */
package com.example.movievault.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

internal class EndCallbackDisposable(
    private val endCallback: State<() -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        endCallback.value.invoke()
    }
}
