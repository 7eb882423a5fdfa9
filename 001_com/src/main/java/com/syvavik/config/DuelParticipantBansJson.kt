/*
 * Holds duel bans in two shapes: bare UUID strings and entries that can carry an expiry.
 */
package com.syvavik.config

import com.google.gson.annotations.SerializedName

internal class DuelParticipantBansJson(
    @SerializedName("bannedPlayerUuids")
    var bannedPlayerUuids: List<String> = ArrayList(),
    @SerializedName("bannedPlayers")
    var bannedPlayers: List<DuelParticipantBanEntryJson> = ArrayList()
)
