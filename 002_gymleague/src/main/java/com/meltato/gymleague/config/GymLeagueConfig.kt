/*
 * Loads settings and the three stores in a fixed order, and saves only the three stores.
 */
package com.meltato.gymleague.config

object GymLeagueConfig {
    fun loadAll() {
        GymLeagueSettingsConfig.load()
        GymLeagueArenaStore.load()
        GymLeagueSeasonStore.load()
        GymLeaguePlayerStore.load()
    }

    fun saveAll() {
        GymLeagueArenaStore.save()
        GymLeagueSeasonStore.save()
        GymLeaguePlayerStore.save()
    }
}
