/*
 * Gson target for a movie's credits, holding only the cast list.
 */
package com.example.movievault.data.model

data class CreditsResponse(val cast: List<CastMember>)
