/*
 * Hooks ZA Royale into a hub registrar known only at runtime, finding its registerModule and
 * registerPlayerInteractOption methods by exact parameter types and invoking them. The module's
 * action and the interact option's press handler both end in sendCommand, which queues a chat
 * command on the client thread. The press handler matches the packet's target id against the
 * players the client knows, then picks accept or challenge from the state string passed with the
 * press.
 */
package com.syvavik.compat;

import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

/** Registers ZA Royale with the Trainer Hub through reflection: the hub tile and the challenge option on the interact wheel. */
public final class MeltaToHubZaClientPlugin {
    /** Must match the provider plugin's ACCEPT_AVAILABLE string. */
    private static final String ACCEPT_STATE = "accept_available";
    /**
     * Same value as the provider plugin's cosmetic colour string 6AB7E8, given here as an int.
     */
    private static final int ZA_BLUE = 0x6AB7E8;
    private static final class_2960 ZA_CHALLENGE_ICON = class_2960.method_60655("syvavik", "textures/gui/interact/za_challenge.png");

    public void registerMeltaToHub(Object registrar) {
        try {
            // getMethod needs the exact public signature; any mismatch throws
            // NoSuchMethodException, which the catch below turns into an IllegalStateException.
            Method registerModule = registrar.getClass().getMethod("registerModule",
                    String.class, String.class, String.class, String.class, Runnable.class);
            registerModule.invoke(registrar, "syvavik", "ZA Royale",
                    "Ranked ZA Royale battles: your rank, record and the commands.",
                    "cobblemon:poke_ball",
                    (Runnable) () -> sendCommand("syvavik help"));
            Method registerPlayerInteractOption = registrar.getClass().getMethod("registerPlayerInteractOption",
                    String.class, String.class, String.class, class_2960.class, int.class, Function.class, BiConsumer.class);
            registerPlayerInteractOption.invoke(registrar, "syvavik_challenge",
                    "syvavik.ui.interact.challenge",
                    "syvavik.ui.interact.accept",
                    ZA_CHALLENGE_ICON,
                    ZA_BLUE,
                    (Function<PlayerInteractOptionsPacket, Boolean>) packet -> false,
                    (BiConsumer<PlayerInteractOptionsPacket, String>) this::pressPlayerInteractOption);
        } catch (Exception e) {
            // If registerModule already succeeded and the second lookup or call fails, the module
            // stays registered while this exception is still thrown.
            throw new IllegalStateException("Failed to register ZA Royale with Trainer Hub.", e);
        }
    }

    /** Sends /syvavik accept or challenge with the target's name and closes the screen. */
    private void pressPlayerInteractOption(PlayerInteractOptionsPacket packet, String state) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            for (class_742 player : client.field_1687.method_18456()) {
                if (player.method_5667().equals(packet.getTargetId())) {
                    String action = ACCEPT_STATE.equals(state) ? "accept" : "challenge";
                    sendCommand("syvavik " + action + " " + player.method_7334().getName());
                    break;
                }
            }
            // The screen is closed even when no player matched, and in that case no command is
            // sent.
            client.method_1507(null);
        });
    }

    private static void sendCommand(String command) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            // With no local player or connection the command is dropped without notice.
            if (client.field_1724 != null && client.field_1724.field_3944 != null) {
                client.field_1724.field_3944.method_45730(command);
            }
        });
    }
}
