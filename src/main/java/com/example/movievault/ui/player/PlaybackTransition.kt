package com.example.movievault.ui.player

/**
 * Tracks the player from source resolution through page load and user
 * interaction to playback, and whether the cover is still shown.
 */
data class PlaybackTransition(
    val sourceResolved: Boolean = false,
    val pageReady: Boolean = false,
    val interactionAllowed: Boolean = false,
    val hasStarted: Boolean = false,
) {
    /**
     * The cover hides once interaction is allowed or playback starts.
     */
    val showCover: Boolean get() = !hasStarted && !interactionAllowed

    fun sourceReady(): PlaybackTransition = copy(sourceResolved = true)

    fun pageLoaded(): PlaybackTransition = copy(pageReady = true)

    /**
     * Has no effect until the page has loaded, and none after playback has started.
     */
    fun allowInteraction(): PlaybackTransition =
        if (pageReady && !hasStarted) copy(interactionAllowed = true) else this

    fun playing(): PlaybackTransition = copy(interactionAllowed = true, hasStarted = true)
}
