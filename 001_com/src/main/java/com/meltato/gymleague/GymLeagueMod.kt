/*
 * Common-side setup for the gym league. It registers items and both payload types, loads config
 * when the server starts and saves it while the server stops, then hands over to the GUI action
 * handler and the league manager.
 */
package com.meltato.gymleague

import com.meltato.gymleague.config.GymLeagueConfig
import com.meltato.gymleague.item.GymLeagueItems
import com.meltato.gymleague.league.GymLeagueManager
import com.meltato.gymleague.network.GymLeagueGuiActionHandler
import com.meltato.gymleague.network.GymLeagueGuiActionPayload
import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

object GymLeagueMod : ModInitializer {
    const val MOD_ID = "meltato_gym_league"

    override fun onInitialize() {
        GymLeagueItems.register()

        // The open-GUI payload goes server to client and the action payload client to server; both
        // must be registered before either side sends them.
        PayloadTypeRegistry.playS2C().register(OpenGymLeagueGuiPayload.TYPE, OpenGymLeagueGuiPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(GymLeagueGuiActionPayload.TYPE, GymLeagueGuiActionPayload.CODEC)

        ServerLifecycleEvents.SERVER_STARTED.register { GymLeagueConfig.loadAll() }
        ServerLifecycleEvents.SERVER_STOPPING.register { GymLeagueConfig.saveAll() }

        GymLeagueGuiActionHandler.register()
        GymLeagueManager.register()
    }
}
