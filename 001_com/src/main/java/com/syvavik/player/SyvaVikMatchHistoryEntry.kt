/*
 * Holds a single opponent's result record kept in a player's match history.
 */
package com.syvavik.player

data class SyvaVikMatchHistoryEntry(
    val opponentUuid: String,
    val opponentName: String,
    val won: Boolean,
    val outcome: String,
    val occurredAtEpochMs: Long,
    val pointsDelta: Int
)
