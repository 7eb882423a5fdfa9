/*
 * Registers a key binding on the client and, at the end of every client tick, turns each press of
 * that key into an OpenBusinessPhonePayload sent to the server.
 */
package com.galbevel.client

import com.galbevel.network.OpenBusinessPhonePayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_304
import net.minecraft.class_3675

object CommandTokensClient : ClientModInitializer {
    // Unbound by default; players assign the key themselves.
    private val openBusinessPhoneKey = class_304(
        "key.commandtokens.open_business_phone",
        class_3675.class_307.field_1668,
        class_3675.field_16237.method_1444(),
        "key.categories.meltato",
    )

    override fun onInitializeClient() {
        KeyBindingHelper.registerKeyBinding(openBusinessPhoneKey)
        ClientTickEvents.END_CLIENT_TICK.register { minecraft ->
            while (openBusinessPhoneKey.method_1436()) {
                if (minecraft.field_1755 == null && minecraft.field_1724?.field_3944 != null) {
                    ClientPlayNetworking.send(OpenBusinessPhonePayload)
                }
            }
        }
    }
}
