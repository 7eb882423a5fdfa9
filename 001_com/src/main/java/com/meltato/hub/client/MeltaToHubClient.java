/*
 * Client entry point that loads hub plugins eagerly and registers the two hub payload receivers.
 * It also gives two ways to open HubScreen: a "/hub" client command and a key binding. Trainer
 * card payloads are handed to the client thread with execute. Eligibility states go straight into
 * HubClientRegistry, whose methods are synchronized.
 */
package com.meltato.hub.client;

import com.meltato.hub.network.HubInteractEligibilityPayload;
import com.meltato.hub.network.TrainerCardPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public final class MeltaToHubClient implements ClientModInitializer {
    /**
     * Defaults to the H key in the "key.categories.meltato" category, and is registered in
     * onInitializeClient.
     */
    private static final class_304 OPEN_HUB_KEY = new class_304(
            "key.meltato_hub.open_gui",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_H,
            "key.categories.meltato"
    );

    @Override
    public void onInitializeClient() {
        // Loading here means modules and interaction options are ready before the first screen or
        // packet asks for them.
        HubClientRegistry.loadClientPlugins();
        ClientPlayNetworking.registerGlobalReceiver(
                TrainerCardPayload.TYPE,
                (payload, context) -> context.client().execute(() -> TrainerCardScreen.receivePayload(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
                HubInteractEligibilityPayload.TYPE,
                (payload, context) -> HubClientRegistry.updatePlayerInteractStates(payload.targetId(), payload.states())
        );
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommandManager.literal("hub")
                .executes(context -> {
                    // The command schedules openHub with execute instead of opening the screen
                    // inside the command callback. Returning 1 marks the command as successful.
                    class_310.method_1551().execute(MeltaToHubClient::openHub);
                    return 1;
                })));
        KeyBindingHelper.registerKeyBinding(OPEN_HUB_KEY);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drain key presses while another screen is open
            if (client.field_1755 != null) {
                while (OPEN_HUB_KEY.method_1436()) {
                }
                return;
            }
            // Each pending press is consumed in turn, and every one calls openHub, which sets a
            // new HubScreen.
            while (OPEN_HUB_KEY.method_1436()) {
                openHub();
            }
        });
    }

    public static void openHub() {
        class_310.method_1551().method_1507(new HubScreen());
    }
}
