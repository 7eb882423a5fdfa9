package com.syvavik.client

import net.fabricmc.api.ClientModInitializer

/**
 * ZA Royale has no screens or payloads of its own: its client side is the hub plug-in
 * (MeltaToHubZaClientPlugin), which the hub loads by class name and which sends /syvavik commands.
 */
object SyvaVikClientMod : ClientModInitializer {
    override fun onInitializeClient() {
    }
}
