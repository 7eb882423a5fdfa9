/*
 * Gson-bound holder for the loser consolation flag and reward list, off and empty by default.
 */
package com.syvavik.config

internal class LoserConsolationJson(
    var enabled: Boolean? = false,
    var rewards: MutableList<RewardEntryJson>? = mutableListOf()
)
