package com.example.movievault.ui.shell

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.movievault.ui.navigation.MainTab

/** Ítem del menú inferior con icono, etiqueta y pestaña principal asociada. */
private data class BottomItem(
    val tab: MainTab,
    val label: String,
    val icon: ImageVector,
)
