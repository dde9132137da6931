/*
 * Draws the app's bottom navigation bar from a fixed list of entries, each tying a main tab to a
 * label and an icon. VaultBottomBar holds no state of its own: the caller passes the active tab
 * and a callback. A tap only reports that entry's tab, so the highlight moves only once the caller
 * passes the new tab back in as activeTab.
 */
package com.example.movievault.ui.shell

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.movievault.ui.navigation.MainTab
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurface

/** A bottom bar entry: its main tab, label and icon. */
private data class BottomItem(
    val tab: MainTab,
    val label: String,
    val icon: ImageVector,
)

/**
 * The list order sets the left-to-right order of the bar, and each entry here becomes one bar
 * item.
 */
private val bottomItems = listOf(
    BottomItem(MainTab.Home, "Home", Icons.Default.Home),
    BottomItem(MainTab.Browse, "Browse", Icons.Default.Movie),
    BottomItem(MainTab.Search, "Search", Icons.Default.Search),
    BottomItem(MainTab.MyList, "My List", Icons.Default.Bookmark),
)

/**
 * When an item is selected, its icon takes the background colour on a primary-coloured indicator
 * and its label turns primary. Unselected icons and labels are muted.
 */
@Composable
fun VaultBottomBar(activeTab: MainTab, onTabSelected: (MainTab) -> Unit, modifier: Modifier = Modifier) {
    // Zero insets: the caller pads for the navigation bar.
    NavigationBar(modifier = modifier, containerColor = vaultSurface, windowInsets = WindowInsets(0, 0, 0, 0)) {
        // If activeTab matches no entry, no item is shown as selected. Icons have a null content
        // description because the text label already names each item.
        bottomItems.forEach { item ->
            NavigationBarItem(
                selected = item.tab == activeTab,
                onClick = { onTabSelected(item.tab) },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(item.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = vaultBackground,
                    selectedTextColor = vaultPrimary,
                    indicatorColor = vaultPrimary,
                    unselectedIconColor = vaultOnSurfaceMuted,
                    unselectedTextColor = vaultOnSurfaceMuted,
                ),
            )
        }
    }
}
