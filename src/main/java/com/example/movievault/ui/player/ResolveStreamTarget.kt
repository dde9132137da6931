/*
 * Chooses how to resolve playback for the media from the current load strategy, returning null
 * when no resolver produces a target.
 */
package com.example.movievault.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.movievault.data.model.StreamMedia

internal suspend fun resolveStreamTarget(
    media: StreamMedia,
    strategyState: MutableState<PlayerLoadStrategy>,
    attemptState: MutableIntState,
): StreamPlayback? {
    return when (strategyState.value) {
        // hasNewEmbed is true once attemptState is above zero, for example on attempt 1; if direct
        // resolution gives null, resolvePlayback is tried without that flag.
        PlayerLoadStrategy.DIRECT ->
            StreamEmbedResolver.resolveDirectPlayback(media, hasNewEmbed = attemptState.intValue > 0)
                ?: StreamEmbedResolver.resolvePlayback(media)
        PlayerLoadStrategy.EMBED ->
            StreamEmbedResolver.resolvePlayback(media, hasNewEmbed = attemptState.intValue > 0)
    }
}
