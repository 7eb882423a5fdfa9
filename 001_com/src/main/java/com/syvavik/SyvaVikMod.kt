/*
 * Server entry point for ZA Royale. onInitialize registers the player data extension, config
 * loading at server start, ride integration, the /syvavik commands, duel handling and a login hook
 * that ties ZA data to LuckPerms and the Trainer Card.
 */
package com.syvavik

import com.cobblemon.mod.common.api.storage.player.PlayerDataExtensionRegistry
import com.cobblemon.mod.common.platform.events.PlatformEvents
import com.meltato.hub.server.TrainerCardService
import com.syvavik.command.SyvaVikCommands
import com.syvavik.config.SyvaVikConfig
import com.syvavik.duel.SyvaVikDuelManager
import com.syvavik.integration.SyvaVikLuckPermsIntegration
import com.syvavik.integration.SyvaVikRideIntegration
import com.syvavik.player.SyvaVikPlayerData
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents

object SyvaVikMod : ModInitializer {
    override fun onInitialize() {
        // Without the registration Cobblemon cannot load the saved ZA data, and it resets.
        PlayerDataExtensionRegistry.register(SyvaVikPlayerData.DATA_KEY, SyvaVikPlayerData::class.java)
        // Species bans resolve against Cobblemon's species, which are loaded once the server has started.
        ServerLifecycleEvents.SERVER_STARTED.register { SyvaVikConfig.loadAll() }
        SyvaVikRideIntegration.register()
        // Each dispatcher handed to the callback receives the full /syvavik tree.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ -> SyvaVikCommands.register(dispatcher) }
        SyvaVikDuelManager.register()
        // On each login the player's LuckPerms rank is synced and their Trainer Card runtime
        // cosmetics rebuilt from the stored ZA data.
        PlatformEvents.SERVER_PLAYER_LOGIN.subscribe { event ->
            SyvaVikLuckPermsIntegration.syncRank(event.player)
            TrainerCardService.refreshRuntimeCosmetics(event.player)
        }
    }
}
