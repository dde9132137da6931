/*
 * Sorts cast members by their order value, lowest first.
 */
package com.example.movievault.data.repository

import com.example.movievault.data.model.CastMember

internal class CastOrderComparator : Comparator<CastMember> {
    override fun compare(a: CastMember, b: CastMember): Int =
        compareValues(a.order, b.order)
}
