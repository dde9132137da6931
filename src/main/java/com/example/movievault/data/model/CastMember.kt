/*
 * A cast entry parsed by Gson, which maps the JSON key profile_path onto profilePath.
 */
package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

data class CastMember(
    val id: Int,
    val name: String,
    val character: String?,
    @SerializedName("profile_path") val profilePath: String?,
    val order: Int
)
