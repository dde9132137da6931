package com.example.movievault.ui.player

/** Ways of loading a player source. */
internal enum class PlayerLoadStrategy { DIRECT, EMBED }
