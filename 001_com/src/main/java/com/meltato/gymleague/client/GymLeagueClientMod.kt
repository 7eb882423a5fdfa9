/*
 * Client side of the gym league screen. Server payloads open, update or close GymLeagueScreen,
 * while the /gymgui client command and a key binding both go through requestOpenGui. While the
 * screen is shown, the tick handler sends a "refresh" action at a fixed interval, using
 * guiRefreshTicks as its counter.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.GymLeagueGuiActionPayload
import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675
import net.minecraft.class_7472

object GymLeagueClientMod : ClientModInitializer {
    /**
     * 20 ticks is about one refresh request per second at the usual 20 ticks per second.
     */
    private const val GUI_REFRESH_INTERVAL_TICKS = 20

    private val openGuiKey = class_304(
        "key.meltato_gym_league.open_gui",
        class_3675.class_307.field_1668,
        class_3675.field_16237.method_1444(),
        "key.categories.meltato",
    )
    private var guiRefreshTicks = 0

    override fun onInitializeClient() {
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(OpenGymLeagueGuiPayload.TYPE) { payload, context ->
            context.client().execute {
                val client = context.client()
                val currentScreen = client.field_1755

                // A closing payload only closes the league screen. If another screen is showing,
                // it is left as it is.
                if (payload.closeGui) {
                    if (currentScreen is GymLeagueScreen) {
                        client.method_1507(null)
                    }
                    return@execute
                }

                // An open league screen is updated in place; otherwise a new one is built from the
                // payload.
                if (currentScreen is GymLeagueScreen) {
                    currentScreen.applyPayload(payload)
                } else {
                    client.method_1507(GymLeagueScreen(payload))
                }
            }
        }

        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal("gymgui")
                    .executes {
                        // The open request is deferred to the client's execute queue, and 1 is
                        // returned as the command's success count.
                        class_310.method_1551().execute { requestOpenGui() }
                        1
                    }
            )
        }

        KeyBindingHelper.registerKeyBinding(openGuiKey)
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (client.field_1755 is GymLeagueScreen) {
                // Queued key presses are drained so they don't pile up and reopen the screen once
                // it closes.
                while (openGuiKey.method_1436()) {
                    // Drain pending presses while the league GUI is open.
                }
                guiRefreshTicks++
                if (guiRefreshTicks >= GUI_REFRESH_INTERVAL_TICKS && client.field_1724?.field_3944 != null) {
                    guiRefreshTicks = 0
                    ClientPlayNetworking.send(GymLeagueGuiActionPayload("refresh", ""))
                }
                return@register
            }

            // Resetting whenever the league screen isn't shown makes each new opening wait a full
            // interval before its first refresh.
            guiRefreshTicks = 0

            if (client.field_1755 != null) {
                while (openGuiKey.method_1436()) {
                    // Ignore presses while another screen is open.
                }
                return@register
            }

            // With no screen open, each queued press sends its own open request.
            while (openGuiKey.method_1436()) {
                requestOpenGui()
            }
        }
    }

    fun requestOpenGui() {
        val client = class_310.method_1551()
        val networkHandler = client.field_1724?.field_3944
        // With a connection, "gymgui" is sent through it as a class_7472. Without one, an empty
        // GymLeagueScreen is shown locally.
        if (networkHandler != null) {
            networkHandler.method_52787(class_7472("gymgui"))
        } else {
            client.method_1507(GymLeagueScreen())
        }
    }
}
