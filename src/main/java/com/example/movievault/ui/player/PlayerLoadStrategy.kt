package com.example.movievault.ui.player

/** Ways of loading a player source. */
private enum class PlayerLoadStrategy { DIRECT, EMBED }
