/*
 * Opens the Sell Bank when a client sends OpenBusinessPhonePayload. register() adds a global
 * server receiver whose handler queues openSellBank on the server's task queue. That method opens
 * the bank only if the player has the SELL_UNLOCK item equipped in a Trinkets slot; otherwise it
 * shows a message and stops.
 */
package com.galbevel.integration

import com.galbevel.item.CommandTokenItems
import com.galbevel.network.OpenBusinessPhonePayload
import com.galbevel.tokens.CommandTokenType
import dev.emi.trinkets.api.TrinketsApi
import fr.harmex.cobbledollars.common.utils.extensions.openBank
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3222

internal object BusinessPhoneService {
    fun register() {
        ServerPlayNetworking.registerGlobalReceiver(OpenBusinessPhonePayload.TYPE) { _, context ->
            context.server().execute {
                val player = context.player()
                openSellBank(player)
            }
        }
    }

    private fun openSellBank(player: class_3222) {
        if (!hasBusinessPhoneEquipped(player)) {
            player.method_7353(class_2561.method_43470("Equip a Business Phone to open the Sell Bank.").method_27692(class_124.field_1061), true)
            return
        }

        player.openBank()
    }

    private fun hasBusinessPhoneEquipped(player: class_3222): Boolean {
        // itemFor is null until CommandTokenItems.register() has run, and in that case the bank
        // stays closed.
        val phone = CommandTokenItems.itemFor(CommandTokenType.SELL_UNLOCK) ?: return false
        // If the player has no trinket component, the Optional is empty and orElse gives false.
        // The match compares item identity only, so any stack of the phone item counts, whatever
        // components it carries.
        return TrinketsApi.getTrinketComponent(player).map { trinketComponent ->
            trinketComponent.isEquipped { stack -> stack.method_7909() == phone }
        }.orElse(false)
    }
}
