/*
 * Draws an outlined, rounded button with a play icon in the primary tint and a text label after
 * it, and passes each click straight to the caller's onClick.
 */
package com.example.movievault.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.movievault.ui.theme.vaultPrimary

/**
 * The label defaults to "Trailer". The caller's modifier comes first, and a fixed 52.dp height is
 * added after it.
 */
@Composable
fun YoutubeTrailerButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    label: String = "Trailer",
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        shape = RoundedCornerShape(14.dp),
    ) {
        // There is no content description because the label beside the icon already names the
        // action for screen readers.
        Icon(
            imageVector = Icons.Default.PlayCircle,
            contentDescription = null,
            tint = vaultPrimary,
        )
        Text(
            text = label,
            modifier = Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
