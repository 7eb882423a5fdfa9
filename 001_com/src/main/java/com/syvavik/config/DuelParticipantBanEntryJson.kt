/*
 * One banned player: a UUID string plus an optional epoch-millisecond expiry.
 */
package com.syvavik.config

import com.google.gson.annotations.SerializedName

internal class DuelParticipantBanEntryJson(
    @SerializedName("uuid")
    var uuid: String = "",
    @SerializedName("expiresAtEpochMs")
    var expiresAtEpochMs: Long? = null
)
