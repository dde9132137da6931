/*
 * Shared pieces for the movie screens: slot lambdas for poster loading and search fields, plus
 * composables for section headers, a rating badge, two chip styles and a backdrop scrim. They take
 * colours from the vault theme values and type styles from Material typography. None of them keeps
 * state, so each one draws only from its arguments.
 */
package com.example.movievault.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant

// Shown by SubcomposeAsyncImage while a poster is loading.
internal val PosterLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(vaultSurfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // A fixed 24.dp spinner with a thin stroke stays small in the centre of the box, whatever
        // the poster's size.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = vaultPrimary,
            strokeWidth = 2.dp,
        )
    }
}

/**
 * It is a plain composable lambda, so it can be passed directly as the leading icon slot of a text
 * field.
 */
internal val SearchLeadingIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
        tint = vaultOnSurfaceMuted,
    )
}

@Composable
fun SectionHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 10.dp),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.titleLarge,
    )
}

@Composable
fun RatingBadge(rating: Double, modifier: Modifier = Modifier) {
    // Modifier order matters here. The clip comes before the translucent black background so its
    // corners are rounded, and the padding comes last so it sits inside the dark area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Black.copy(alpha = 0.6f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(14.dp), tint = vaultPrimary)
        // The rating is rounded to one decimal, so 7.86 shows as 7.9 and 8 shows as 8.0. The
        // format uses the default locale, which may print a comma as the separator.
        Text("%.1f".format(rating), color = Color.White, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
fun AccentChip(text: String) {
    // A 20% alpha of the primary colour sits behind text in the full primary colour. The clip
    // comes before the background so the tint has rounded corners.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(vaultPrimary.copy(alpha = 0.2f))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = vaultPrimary,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
fun GenreChip(name: String) {
    // RoundedCornerShape(50) takes a percentage, so the corners round by half the height and the
    // chip becomes a pill.
    Text(
        text = name,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(vaultSurfaceVariant)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelLarge,
    )
}

// Darkens the top of a backdrop for the controls over it and fades its foot into the background,
// so white text laid on it stays readable.
@Composable
fun CinematicScrim() {
    // The three colours are spread evenly: 40% black at the top, clear at mid-height and solid
    // background at the bottom. Because of fillMaxSize it covers the whole box when drawn after
    // the backdrop.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.4f), Color.Transparent, vaultBackground))),
    )
}
