/*
 * Orders room players so the highest progress comes first.
 */
package com.example.common.viewmodel

import com.example.common.model.RoomPlayer

internal class ProgressDescendingComparator : Comparator<RoomPlayer> {
    /**
     * Swapped operands reverse ascending order; equal progress gives zero.
     */
    override fun compare(a: RoomPlayer, b: RoomPlayer): Int = b.progressPercent.compareTo(a.progressPercent)
}
