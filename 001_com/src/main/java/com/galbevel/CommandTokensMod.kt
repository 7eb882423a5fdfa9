/*
 * Sets up the mod's server-side pieces once at load: it reads three config objects, registers the
 * client-to-server payload type for opening the business phone, then registers items, the phone
 * service and the event handlers, and finally hooks a Cobblemon stamina event and a command
 * callback. The configs are loaded before any handler registers.
 */
package com.galbevel

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.RidePokemonEvent
import com.galbevel.commands.GiveCommandToken
import com.galbevel.events.CommandTokenUseHandler
import com.galbevel.events.PokemonTokenInteractionHandler
import com.galbevel.events.RaidDenGrowthXpHandler
import com.galbevel.events.RaidDenUpgraderUseHandler
import com.galbevel.integration.BusinessPhoneService
import com.galbevel.item.CommandTokenItems
import com.galbevel.network.OpenBusinessPhonePayload
import com.galbevel.tokens.GrowthRaidDenUpgraderConfig
import com.galbevel.tokens.PokemonTokenEffects
import com.galbevel.tokens.RaidDenUpgraderRandomTierConfig
import com.galbevel.tokens.alpha.AlphaProgressionConfig
import com.galbevel.tokens.alpha.AlphaProgressionEvents
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

object CommandTokensMod : ModInitializer {
    const val MOD_ID = "commandtokens"

    override fun onInitialize() {
        GrowthRaidDenUpgraderConfig.load()
        RaidDenUpgraderRandomTierConfig.load()
        AlphaProgressionConfig.load()
        // Registering the type with PayloadTypeRegistry is what lets the server decode an
        // OpenBusinessPhonePayload sent by the client.
        PayloadTypeRegistry.playC2S().register(
            OpenBusinessPhonePayload.TYPE,
            OpenBusinessPhonePayload.CODEC,
        )
        CommandTokenItems.register()
        BusinessPhoneService.register()
        CommandTokenUseHandler.register()
        PokemonTokenInteractionHandler.register()
        RaidDenUpgraderUseHandler.register()
        RaidDenGrowthXpHandler.register()
        AlphaProgressionEvents.register()
        CobblemonEvents.RIDE_EVENT_APPLY_STAMINA.subscribe { event: RidePokemonEvent.ApplyStamina ->
            PokemonTokenEffects.applyInfiniteRideStaminaOnMount(event)
        }
        // Fabric runs this callback when the server builds its command dispatcher, not at this
        // point, so GiveCommandToken.register is called once for each dispatcher it is given.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            GiveCommandToken.register(dispatcher)
        }
    }
}
