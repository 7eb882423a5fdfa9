/*
 * Sets up the mod's server side: it registers both network payload types, ties loading and saving
 * of the league config to server start and stop, then registers the GUI action handler and the
 * league manager. The payload types are registered before the handler calls that follow them.
 */
package com.meltato.gymleague

import com.meltato.gymleague.config.GymLeagueConfig
import com.meltato.gymleague.league.GymLeagueManager
import com.meltato.gymleague.network.GymLeagueGuiActionHandler
import com.meltato.gymleague.network.GymLeagueGuiActionPayload
import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

object GymLeagueMod : ModInitializer {
    override fun onInitialize() {
        PayloadTypeRegistry.playS2C().register(OpenGymLeagueGuiPayload.TYPE, OpenGymLeagueGuiPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(GymLeagueGuiActionPayload.TYPE, GymLeagueGuiActionPayload.CODEC)
        // Config is loaded only once the server has fully started and saved while it stops, so
        // league data lasts across restarts.
        ServerLifecycleEvents.SERVER_STARTED.register { GymLeagueConfig.loadAll() }
        ServerLifecycleEvents.SERVER_STOPPING.register { GymLeagueConfig.saveAll() }
        GymLeagueGuiActionHandler.register()
        GymLeagueManager.register()
    }
}
