/*
 * On disposal, clears the keep-screen-on flag and shows the system bars again, doing nothing at
 * all when the window is null.
 */
package com.example.movievault.ui.player

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class WindowFlagsDisposable(
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // systemBars covers both status and navigation bars, so any bar hidden earlier is shown
        // again.
        window?.let { w ->
            WindowCompat.getInsetsController(w, w.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
