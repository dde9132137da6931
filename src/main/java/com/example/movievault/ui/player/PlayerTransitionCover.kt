/*
 * Draws a full-screen cover shown while the player gets ready: optional artwork cropped to fill
 * the screen, a darkening gradient over it, and a centred column with branding, the title, a
 * spinner and a status line. It consumes every pointer event, so touches never reach content
 * beneath it. When the caller sets slow, it adds a note and a Retry button that calls onRetry. The
 * cover holds no state of its own, so everything it shows comes from its parameters on each
 * recomposition.
 */
package com.example.movievault.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.example.movievault.R
import com.example.movievault.data.api.TmdbClient
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultPrimary

@Composable
internal fun PlayerTransitionCover(
    title: String,
    artworkPath: String?,
    status: String,
    slow: Boolean,
    onRetry: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(vaultBackground)
            .pointerInput(Unit) {
                // The loop runs for as long as the modifier stays attached, and it consumes each
                // change of every event so taps and drags stop here. Because pointerInput is keyed
                // on Unit, this handler is not restarted when the cover recomposes with a new
                // status.
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // With a null artworkPath no image is drawn and the plain background shows. Otherwise the
        // path is appended directly to TmdbClient.IMAGE_BASE_URL, so it must be a path fragment
        // rather than a full URL.
        artworkPath?.let {
            AsyncImage(
                model = TmdbClient.IMAGE_BASE_URL + it,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // This overlay is declared after the image, so it is drawn on top of it. Its alphas run
        // from 0.86 at the top, through 0.76 black in the middle, to 0.96 at the bottom, which
        // keeps the white text readable over any artwork.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            vaultBackground.copy(alpha = 0.86f),
                            Color.Black.copy(alpha = 0.76f),
                            vaultBackground.copy(alpha = 0.96f)
                        )
                    )
                )
        )
        // widthIn caps the column at 540dp on wide screens, and the padding is applied inside that
        // cap.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = 540.dp)
                .padding(horizontal = 32.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_launcher_foreground),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp)
                )
                Text(
                    text = "Movie Vault",
                    modifier = Modifier.padding(start = 6.dp),
                    color = Color.White.copy(alpha = .75f),
                    style = MaterialTheme.typography.titleSmall
                )
            }
            // Titles longer than two lines are cut off with an ellipsis.
            Text(
                text = title,
                color = Color.White,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.headlineSmall
            )
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .size(30.dp),
                color = vaultPrimary,
                strokeWidth = 2.dp
            )
            Text(
                text = status,
                color = Color.White.copy(alpha = .85f),
                style = MaterialTheme.typography.bodyMedium
            )
            // The note and the button appear only while slow is true. Retry just calls onRetry,
            // and nothing here clears slow, so the caller must pass false to hide them again.
            if (slow) {
                Text(
                    "Taking longer than usual",
                    color = Color.White.copy(alpha = .65f),
                    style = MaterialTheme.typography.bodySmall
                )
                OutlinedButton(onRetry) { Text("Retry") }
            }
        }
    }
}
