/*
 * Drives the client side of the league GUI. A server payload opens, updates or closes
 * GymLeagueScreen. The gymgui client command and a keybinding both go through requestOpenGui.
 * While the screen is open, a tick counter (guiRefreshTicks) sends a "refresh" action every
 * GUI_REFRESH_INTERVAL_TICKS ticks, and the counter is reset whenever the screen is not showing.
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
import net.minecraft.class_3675
import net.minecraft.class_310
import net.minecraft.class_7472

object GymLeagueClientMod : ClientModInitializer {
    /**
     * At 20 client ticks per second, this refreshes the open screen about once a second.
     */
    private const val GUI_REFRESH_INTERVAL_TICKS = 20

    private val openGuiKey = class_304(
        "key.meltato_gym_league.open_gui",
        class_3675.class_307.field_1668,
        class_3675.field_16237.method_1444(),
        "key.categories.meltato",
    )
    /**
     * Resetting this to 0 whenever the screen closes means the first refresh comes 20 ticks after
     * the screen opens.
     */
    private var guiRefreshTicks = 0

    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenGymLeagueGuiPayload.TYPE) { payload, context ->
            context.client().execute {
                val client = context.client()
                val current = client.field_1755
                // A close request affects only a GymLeagueScreen, so any other screen the player
                // has open stays open.
                if (payload.closeGui) {
                    if (current is GymLeagueScreen) {
                        client.method_1507(null)
                    }
                    return@execute
                }

                // An already open screen is updated in place, which keeps its state instead of
                // replacing it.
                if (current is GymLeagueScreen) {
                    current.applyPayload(payload)
                } else {
                    client.method_1507(GymLeagueScreen(payload))
                }
            }
        }

        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal("gymgui")
                    .executes {
                        class_310.method_1551().execute {
                            requestOpenGui()
                        }
                        // Returns 1 as the command's success result, whatever requestOpenGui does
                        // later.
                        1
                    }
            )
        }

        KeyBindingHelper.registerKeyBinding(openGuiKey)
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (client.field_1755 is GymLeagueScreen) {
                // Discard key presses while the GUI is already open.
                while (openGuiKey.method_1436()) {
                }
                guiRefreshTicks += 1
                // Example: on the 20th tick with a connection, the counter goes back to 0 and one
                // refresh is sent. Without a connection, the counter keeps rising and a refresh is
                // sent on the first tick that has one.
                if (guiRefreshTicks >= GUI_REFRESH_INTERVAL_TICKS && client.field_1724?.field_3944 != null) {
                    guiRefreshTicks = 0
                    ClientPlayNetworking.send(GymLeagueGuiActionPayload("refresh", ""))
                }
                return@register
            }

            guiRefreshTicks = 0
            // Presses made while some other screen is open are drained so they don't open the
            // league GUI after that screen closes.
            if (client.field_1755 != null) {
                while (openGuiKey.method_1436()) {
                }
                return@register
            }
            // Each queued press calls requestOpenGui, so two presses in one tick send two
            // requests.
            while (openGuiKey.method_1436()) {
                requestOpenGui()
            }
        }
    }

    /**
     * When connected, sends "gymgui" wrapped in class_7472 through the player's network handler.
     * Without a connection, it opens an empty GymLeagueScreen locally.
     */
    fun requestOpenGui() {
        val client = class_310.method_1551()
        val networkHandler = client.field_1724?.field_3944
        if (networkHandler != null) {
            networkHandler.method_52787(class_7472("gymgui"))
        } else {
            client.method_1507(GymLeagueScreen())
        }
    }
}
