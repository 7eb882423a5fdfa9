/*
 * Mirrors the ban-list section of the config as nullable or empty-defaulted fields, so values
 * missing from the JSON stay distinguishable from explicit ones.
 */
package com.syvavik.config

import com.google.gson.JsonArray

internal class BanListsJson {
    var useLegendaryBanList: Boolean? = null
    var maxLegendaryPerParty: Int? = null
    var restrictedLegendaryLabels: List<String> = ArrayList()
    var restrictedLegendarySpeciesByLabel: Map<String, List<String>> = LinkedHashMap()
    /**
     * Kept as a raw Gson array, so its element shape is not fixed by this class.
     */
    var sharedCounts: JsonArray? = null
    var bannedSpecies: List<String> = ArrayList()
    var bannedMoves: List<String> = ArrayList()
    var bannedAbilities: List<String> = ArrayList()
    var bannedItems: List<String> = ArrayList()
    var bannedTeraTypes: List<String> = ArrayList()
}
