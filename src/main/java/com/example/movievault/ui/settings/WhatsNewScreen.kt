/*
 * Shows a fixed What's new page: a top app bar whose back button calls onBack, then the build's
 * version name and one bullet for each entry of a fixed feature list.
 */
package com.example.movievault.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.movievault.BuildConfig
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultPrimary

/**
 * Shown in list order; adding an entry adds a bullet with no other change.
 */
private val WhatsNewFeatures = listOf(
    "Browse movies, series, collections and animated titles",
    "Search with filters and sort",
    "Detail pages with trailers",
    "My List with three statuses",
    "Continue watching where you left off"
)

@Composable
fun WhatsNewScreen(onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(vaultBackground)
    ) {
        // The bar uses vaultBackground as its container so it blends with the column behind it;
        // the back icon lambda comes from WhatsNewIcons.
        TopAppBar(
            title = { Text("What's new") },
            navigationIcon = {
                IconButton(onClick = onBack, content = WhatsNewIcons.backIcon)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = vaultBackground)
        )
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // VERSION_NAME comes from the generated BuildConfig, so this line follows the build's
            // versionName without edits here.
            Text(
                text = "Version " + BuildConfig.VERSION_NAME,
                color = vaultPrimary,
                style = MaterialTheme.typography.titleMedium
            )
            WhatsNewFeatures.forEach { feature ->
                Text("• $feature", color = MaterialTheme.colorScheme.onBackground)
            }
        }
    }
}
