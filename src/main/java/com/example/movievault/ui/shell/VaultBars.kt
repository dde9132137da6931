/*
 * Supplies the top-of-screen chrome the screens share: a bold title for browse screens, the Home
 * app bar with a What's new action, and the Movies / Series / Collections / Animated switcher that
 * wraps a browse screen's content. The switcher works only on route strings. It highlights the
 * entry whose route equals the current one and hands any other tapped route to onNavigate, leaving
 * the navigation itself to the caller. All three draw their colours from the vault palette in the
 * theme file.
 */
package com.example.movievault.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.movievault.R
import com.example.movievault.ui.navigation.Routes
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant

/**
 * Pads below the status bar itself, so adding statusBarsPadding in the caller would pad twice.
 */
@Composable
fun VaultBrowseTopBar(title: String) {
    Text(
        text = title,
        modifier = Modifier.statusBarsPadding().padding(horizontal = 20.dp, vertical = 12.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineSmall,
    )
}

/** Over the featured hero the bar turns transparent, with a gradient that keeps its title readable. */
@Composable
fun VaultHomeTopBar(onWhatsNewClick: () -> Unit, modifier: Modifier = Modifier, transparentOverHero: Boolean = false) {
    // containerColor is transparent in both modes, so the background modifier alone sets the look:
    // a gradient from 60% black to clear over the hero, or solid vaultBackground otherwise.
    TopAppBar(
        title = { Text(stringResource(R.string.app_name), fontWeight = FontWeight.Bold) },
        modifier = modifier.background(
            if (transparentOverHero) Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.6f), Color.Transparent))
            else SolidColor(vaultBackground),
        ),
        actions = {
            IconButton(onClick = onWhatsNewClick) {
                Icon(Icons.Default.NewReleases, contentDescription = "What's new")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = vaultPrimary,
            actionIconContentColor = Color.White,
        ),
    )
}

/**
 * This order is the switcher's left-to-right order; an entry highlights only when its route string
 * equals the route the caller passes.
 */
private val browseRoutes = listOf(
    "Movies" to Routes.MOVIES,
    "Series" to Routes.SERIES,
    "Collections" to Routes.COLLECTIONS,
    "Animated" to Routes.ANIMATED,
)

/** The Movies / Series / Collections / Animated switcher above a browse screen's [content]. */
@Composable
fun BrowseDestination(route: String, onNavigate: (String) -> Unit, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().background(vaultBackground).statusBarsPadding()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            browseRoutes.forEach { (label, target) ->
                val selected = target == route
                // weight(1f) splits the row into four equal pills. Role.Tab is what the tests'
                // tabNamed matcher looks for. Tapping the selected pill does nothing, so
                // onNavigate is never called with the current route.
                Text(
                    text = label,
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(50))
                        .background(if (selected) vaultPrimary else vaultSurfaceVariant)
                        .selectable(selected, role = Role.Tab) { if (!selected) onNavigate(target) }
                        .padding(vertical = 8.dp),
                    color = if (selected) vaultBackground else Color.White,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // The content box takes the height left below the switcher.
        Box(Modifier.weight(1f)) { content() }
    }
}
