/*
 * Client entry point that runs each feature's client setup in a fixed order, then listens for a
 * server payload that opens the hub screen. The module list is built once, when the object is
 * first used, and two entries join it only if their condition holds at that moment: the
 * cobbledollars mod is loaded, or GuildsFeature.ENABLED is true. Each module logs its id on
 * success or failure, and a failure is rethrown, so later modules and the hub receiver are never
 * set up.
 */
package com.meltato.client

import com.meltato.guide.client.MeltaToGuideClient
import com.meltato.guilds.GuildsFeature
import com.meltato.guilds.client.MeltaToGuildsClient
import com.meltato.gymleague.client.GymLeagueClientMod
import com.meltato.hub.client.MeltaToHubClient
import com.meltato.incubator.client.EggIncubatorClient
import com.meltato.network.OpenMeltaToHubPayload
import com.meltato.selllimits.client.MeltaToSellLimitsClient
import com.meltato.shoprequests.client.ShopRequestsClient
import com.galbevel.client.CommandTokensClient
import com.syvavik.client.SyvaVikClientMod

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader

import org.slf4j.LoggerFactory

object MeltaToClient : ClientModInitializer {
    private val logger = LoggerFactory.getLogger("meltato/client")

    /**
     * Each entry only wraps its initializer in a lambda, so no feature code runs until
     * onInitializeClient walks the list.
     */
    private val modules = buildList {
        add(module("hub") { MeltaToHubClient().onInitializeClient() })
        add(module("guide") { MeltaToGuideClient().onInitializeClient() })
        add(module("command_tokens") { CommandTokensClient.onInitializeClient() })
        add(module("gym_league") { GymLeagueClientMod.onInitializeClient() })
        add(module("za_royale") { SyvaVikClientMod.onInitializeClient() })
        add(module("shop_requests") { ShopRequestsClient().onInitializeClient() })
        if (FabricLoader.getInstance().isModLoaded("cobbledollars")) {
            add(module("sell_limits") { MeltaToSellLimitsClient.initialize() })
        }
        add(module("egg_incubator") { EggIncubatorClient.initialize() })
        if (GuildsFeature.ENABLED) add(module("guilds") { MeltaToGuildsClient().onInitializeClient() })
    }

    override fun onInitializeClient() {
        modules.forEach { module ->
            try {
                module.initializeClient()
                logger.info("Initialized MeltaTo client module: {}", module.id)
            } catch (throwable: Throwable) {
                logger.error("Failed to initialize MeltaTo client module: {}", module.id, throwable)
                throw throwable
            }
        }

        // openHub is passed to client().execute so it runs on the client thread rather than inside
        // the network callback.
        ClientPlayNetworking.registerGlobalReceiver(OpenMeltaToHubPayload.TYPE) { _, context ->
            context.client().execute(MeltaToHubClient::openHub)
        }
    }

    /**
     * Pairs an id with a lambda to fit the module interface without writing a class per feature.
     */
    private fun module(moduleId: String, initializer: () -> Unit): MeltaToClientModule = object : MeltaToClientModule {
        override val id: String = moduleId

        override fun initializeClient() {
            initializer()
        }
    }
}
