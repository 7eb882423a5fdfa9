/*
 * Runs once at mod initialization. It registers the Hub payload type, then initializes each
 * feature module in list order, then registers the commands. Each module is a small MeltaToModule
 * that wraps an initializer lambda with an id used in log messages. A module that throws is logged
 * and the exception is rethrown, so later modules and the commands are never set up.
 */
package com.meltato

import com.meltato.disablebreeding.DisableBreedingMod
import com.meltato.guide.MeltaToGuideMod
import com.meltato.guilds.GuildsFeature
import com.meltato.guilds.MeltaToGuildsMod
import com.meltato.gymleague.GymLeagueMod
import com.meltato.hub.MeltaToHubMod
import com.meltato.incubator.EggIncubatorMod
import com.meltato.item.MeltaToCreativeTabs
import com.meltato.item.MeltaToItems
import com.meltato.mythslegendivs.MeltaToMythsLegendIvsMod
import com.meltato.network.OpenMeltaToHubPayload
import com.meltato.selllimits.MeltaToSellLimitsMod
import com.meltato.shoprequests.ShopRequestWaystonesMod
import com.galbevel.CommandTokensMod
import com.syvavik.SyvaVikMod
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object MeltaToMod : ModInitializer {
    const val MOD_ID = "meltato"
    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

    /**
     * List order is initialization order: core items come first and creative tabs come after every
     * other module. Guilds is added only if GuildsFeature.ENABLED is true when this object is
     * initialized.
     */
    private val modules: List<MeltaToModule> = buildList {
        add(module("core_items") { MeltaToItems.register() })
        add(module("hub") { MeltaToHubMod().onInitialize() })
        add(module("guide") { MeltaToGuideMod().onInitialize() })
        add(module("gym_league") { GymLeagueMod.onInitialize() })
        add(module("za_royale") { SyvaVikMod.onInitialize() })
        add(module("shop_requests") { ShopRequestWaystonesMod().onInitialize() })
        add(module("command_tokens") { CommandTokensMod.onInitialize() })
        add(module("disable_breeding") { DisableBreedingMod.initialize() })
        add(module("sell_limits") { MeltaToSellLimitsMod.initialize() })
        add(module("myths_legend_ivs") { MeltaToMythsLegendIvsMod.initialize() })
        add(module("egg_incubator") { EggIncubatorMod.initialize() })
        if (GuildsFeature.ENABLED) add(module("guilds") { guildsInitializer() })
        add(module("creative_tabs") { MeltaToCreativeTabs.register() })
    }

    /**
     * Wraps the lambda as an anonymous MeltaToModule. The lambda runs only when initializeCommon
     * is called, not when the list is built.
     */
    private fun module(moduleId: String, initializer: () -> Unit): MeltaToModule =
        object : MeltaToModule {
            override val id: String = moduleId
            override fun initializeCommon() = initializer()
        }

    // In the module list only while GuildsFeature.ENABLED is set.
    private fun guildsInitializer() {
        MeltaToGuildsMod().onInitialize()
    }

    override fun onInitialize() {
        // The payload type must be registered before the /meltato command calls canSend or
        // send with it.
        PayloadTypeRegistry.playS2C().register(OpenMeltaToHubPayload.TYPE, OpenMeltaToHubPayload.CODEC)

        for (module in modules) {
            try {
                module.initializeCommon()
                LOGGER.info("Initialized MeltaTo module: {}", module.id)
            } catch (error: Throwable) {
                LOGGER.error("Failed to initialize MeltaTo module: {}", module.id, error)
                throw error
            }
        }
        // Reached only after every module has initialized without throwing.
        MeltaToCommands.register()
    }
}
