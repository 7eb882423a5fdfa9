/*
 * Builds the /meltato command tree and two top-level commands each time the command registration
 * event fires. Running /meltato with no arguments sends the Hub payload when the player's client
 * can receive it, and otherwise opens the player's Trainer Card. The reloaders map drives both the
 * reload subcommands and reloadAll, so a new entry there becomes its own subcommand and also joins
 * the reload-all sequence. Cosmetic unlocks and freeroam hand off to TrainerCardService and
 * RctFreeroamBridge, then turn each result object into feedback text and a return value of 1 or 0.
 */
package com.meltato

import com.meltato.battletower.BattleTowerExtensionCommands
import com.meltato.command.MeltaToPermissions
import com.meltato.gymleague.config.GymLeagueConfig
import com.meltato.hub.server.TrainerCardService
import com.meltato.network.OpenMeltaToHubPayload
import com.meltato.rct.RctFreeroamBridge
import com.meltato.selllimits.SellLimitCommands
import com.meltato.shoprequests.store.ShopRequestStore
import com.meltato.selllimits.MeltaToSellLimitsMod
import com.meltato.mythslegendivs.MeltaToMythsLegendIvsMod
import com.galbevel.commands.AlphaCommands
import com.galbevel.commands.GiveCommandToken
import com.galbevel.commands.GrowthCrystalCommands
import com.galbevel.tokens.GrowthRaidDenUpgraderConfig
import com.galbevel.tokens.RaidDenUpgraderRandomTierConfig
import com.galbevel.tokens.alpha.AlphaProgressionConfig
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider
import com.syvavik.config.SyvaVikConfig
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2172
import net.minecraft.class_2186
import net.minecraft.class_2561
import net.minecraft.class_3222

object MeltaToCommands {
    /**
     * Suggests cosmetic ids for the player already named in the command. If resolving the "player"
     * argument throws, the exception is swallowed and the suggestion list is empty, so tab
     * completion never fails.
     */
    private val cosmeticIdSuggestions = SuggestionProvider<class_2168> { context, builder ->
        val target = try {
            class_2186.method_9315(context, "player")
        } catch (e: Exception) {
            null
        }
        class_2172.method_9265(
            target?.let { TrainerCardService.forceUnlockCosmeticIds(it) }.orEmpty(),
            builder
        )
    }
    /**
     * Each key becomes a "/meltato reload <key>" subcommand. Insertion order sets the
     * subcommand order and the order reloadAll runs them in. "guide" does nothing but still
     * reports success.
     */
    private val reloaders: Map<String, () -> Unit> = linkedMapOf(
        "all" to ::reloadAll,
        "hub" to ::reloadHub,
        "guide" to { },
        "gym" to GymLeagueConfig::loadAll,
        "za" to SyvaVikConfig::loadAll,
        "shop" to ShopRequestStore::load,
        "tokens" to {
            // These three configs load in this order. If one throws, the later ones are skipped
            // and the whole "tokens" reload is reported as failed.
            GrowthRaidDenUpgraderConfig.load()
            RaidDenUpgraderRandomTierConfig.load()
            AlphaProgressionConfig.load()
        },
        "sell_limits" to MeltaToSellLimitsMod::reload,
        "myths_legend_ivs" to MeltaToMythsLegendIvsMod::reload
    )

    /**
     * Registers a listener rather than the commands themselves, so the tree below is rebuilt every
     * time the event fires. It reads the reloaders map, which object initialization has already
     * filled.
     */
    fun register() {
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            val root = class_2170.method_9247("meltato")
                .executes { context ->
                    val player = context.source.method_9207()
                    // canSend is false when the client has not registered the Hub payload type,
                    // such as a player without the client mod, so the Trainer Card fallback is
                    // used instead.
                    if (ServerPlayNetworking.canSend(player, OpenMeltaToHubPayload.TYPE)) {
                        ServerPlayNetworking.send(player, OpenMeltaToHubPayload.INSTANCE)
                    } else {
                        TrainerCardService.openSelf(player)
                        context.source.method_9226(
                            { class_2561.method_43470("Opened your Trainer Card. Install the MeltaTo client mod to open the full Hub from this server command.") },
                            false
                        )
                    }
                    // Both branches return 1, so the command counts as succeeded either way.
                    1
                }

            val reloadRoot = class_2170.method_9247("reload")
                .requires(MeltaToPermissions.require("meltato.reload", 2))
            // Keys come out in insertion order, so the subcommands follow the map's order. The
            // permission check on reloadRoot covers every one of them, including "all".
            for (module in reloaders.keys) {
                reloadRoot.then(
                    class_2170.method_9247(module)
                        .executes { context -> reload(context.source, module) }
                )
            }
            val cosmeticsRoot = class_2170.method_9247("cosmetics")
                .requires(MeltaToPermissions.require("meltato.cosmetics.unlock", 2))
                .then(
                    class_2170.method_9247("unlock")
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .then(
                                    class_2170.method_9244("cosmetic_id", StringArgumentType.greedyString())
                                        .suggests(cosmeticIdSuggestions)
                                        .executes { context ->
                                            val source = context.source
                                            // cosmetic_id is a greedy string that takes the rest
                                            // of the input, so the id may contain spaces and must
                                            // be the last argument.
                                            val target = class_2186.method_9315(context, "player")
                                            val cosmeticId = StringArgumentType.getString(context, "cosmetic_id")
                                            forceUnlockCosmetic(source, target, cosmeticId)
                                        }
                                )
                        )
                )
            root.then(reloadRoot)
            root.then(cosmeticsRoot)
            // Subcommands from other packages attach to the same root before it is registered, so
            // they share the /meltato literal and are added under it.
            AlphaCommands.registerMeltaTo(root)
            GrowthCrystalCommands.registerMeltaTo(root)
            GiveCommandToken.registerMeltaTo(root)
            SellLimitCommands.registerMeltaTo(root)
            dispatcher.register(root)
            // These are top-level commands, outside /meltato and its permission checks.
            BattleTowerExtensionCommands.register(dispatcher)
            dispatcher.register(
                class_2170.method_9247("freeroam")
                    .executes { context -> setRctFreeroam(context.source) }
            )
        }
    }

    /**
     * The null branch only runs for a key that is not in reloaders, because every registered
     * subcommand comes from the map's keys. Any Throwable, including Errors, is logged with its
     * stack trace. The failure message uses the exception's message, or the class's simple name
     * when the message is null. Returns 1 on success and 0 on failure.
     */
    private fun reload(source: class_2168, module: String): Int {
        val reloader = reloaders[module]
        if (reloader == null) {
            source.method_9213(class_2561.method_43470("Unknown MeltaTo module: $module"))
            return 0
        }
        return try {
            reloader()
            source.method_9226({ class_2561.method_43470("Reloaded MeltaTo module: $module") }, true)
            1
        } catch (error: Throwable) {
            MeltaToMod.LOGGER.warn("Failed to reload MeltaTo module: {}", module, error)
            val message = error.message ?: error.javaClass.simpleName
            source.method_9213(class_2561.method_43470("Failed to reload MeltaTo module: $module ($message)"))
            0
        }
    }

    /**
     * When success() is false, nothing is unlocked and result.message() is shown as the error.
     * When it succeeds, newlyUnlocked picks the verb, so repeating the command still returns 1 but
     * says "Already force-unlocked". The target player gets a notice in both cases.
     */
    private fun forceUnlockCosmetic(source: class_2168, target: class_3222, cosmeticId: String): Int {
        val result = TrainerCardService.forceUnlock(target, cosmeticId)
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()))
            return 0
        }
        val verb = if (result.newlyUnlocked()) "Force unlocked" else "Already force-unlocked"
        val targetName = target.method_7334().name
        source.method_9226(
            { class_2561.method_43470("$verb ${result.displayName()} (${result.cosmeticId()}) for $targetName.") },
            true
        )
        target.method_43496(class_2561.method_43470("Unlocked cosmetic: ${result.displayName()}"))
        return 1
    }

    private fun setRctFreeroam(source: class_2168): Int {
        val player = source.method_9207()
        val result = RctFreeroamBridge.setFreeroam(player)
        // The error field is optional. A warning is logged only when the bridge attached an
        // exception, but the failure message is sent either way.
        if (!result.success) {
            result.error?.let { error ->
                MeltaToMod.LOGGER.warn("Failed to set RCT series to freeroam for {}", player.method_7334().name, error)
            }
            source.method_9213(class_2561.method_43470(result.message))
            return 0
        }
        source.method_9226({ class_2561.method_43470(result.message) }, false)
        return 1
    }

    private fun reloadAll() {
        // Runs every other reloader in map order and skips "all", which would otherwise call
        // itself without end. The first reloader that throws stops the rest, and reload then
        // reports the failure under "all".
        reloaders.filterKeys { it != "all" }.values.forEach { it() }
    }

    // Hub config classes are reached by reflection; setAccessible covers a non-public load method.
    private fun reloadHub() {
        // invoke(null) calls load without a receiver, so it has to be static. HubConfig loads
        // first, and if it throws, StaticHubCosmetics is not reloaded.
        Class.forName("com.meltato.hub.server.HubConfig")
            .getDeclaredMethod("load")
            .invoke(null)
        Class.forName("com.meltato.hub.server.StaticHubCosmetics")
            .getDeclaredMethod("load")
            .apply { isAccessible = true }
            .invoke(null)
    }

}
