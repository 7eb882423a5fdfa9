/*
 * Registers Gym League client hooks with a registrar object found only by reflection. Two hooks
 * are registered: a hub module and a player-interact option. The module's Runnable hands
 * GymLeagueClientMod.requestOpenGui to execute. The interact option first tries a seven-argument
 * signature, which carries an accept label, a color and a state-aware press handler. If that
 * signature is missing, it falls back to a five-argument one whose press handler does nothing. A
 * press sends a GymLeagueGuiActionPayload naming the target, with an action id chosen from the
 * state.
 */
package com.meltato.gymleague.compat;

import com.meltato.gymleague.client.GymLeagueClientMod;
import com.meltato.gymleague.network.GymLeagueGuiActionPayload;
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Registers Gym League with the Trainer Hub through reflection. */
public final class MeltaToHubGymClientPlugin {
    /**
     * Same string as the provider plugin's ACCEPT_AVAILABLE; any other state, null included,
     * becomes a challenge action.
     */
    private static final String ACCEPT_STATE = "accept_available";
    private static final int GYM_GOLD = 0xF5C84C;
    private static final class_2960 GYM_CHALLENGE_ICON = class_2960.method_60655(
        "meltato_gym_league",
        "textures/gui/interact/gym_challenge.png"
    );

    /**
     * The module is registered before the option, so a failing module registration means the
     * option is never attempted; any exception, including a reflective InvocationTargetException,
     * is rethrown wrapped with its cause kept.
     */
    public void registerMeltaToHub(Object registrar) {
        try {
            registerHubModule(registrar);
            registerPlayerInteractOption(registrar);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to register Gym League with Trainer Hub.", e);
        }
    }

    private void registerHubModule(Object registrar) throws Exception {
        // getMethod matches public methods by exact parameter types, so a registrar declaring
        // different types throws NoSuchMethodException here, which has no fallback.
        Method registerModule = registrar.getClass().getMethod(
            "registerModule",
            String.class,
            String.class,
            String.class,
            String.class,
            Runnable.class
        );
        registerModule.invoke(
            registrar,
            "meltato_gym_league",
            "Gym League",
            "Open badges, seasons, challenges, leaders, and league tools.",
            "minecraft:shield",
            (Runnable) () -> net.minecraft.class_310.method_1551().execute(() -> GymLeagueClientMod.INSTANCE.requestOpenGui())
        );
    }

    private void registerPlayerInteractOption(Object registrar) throws Exception {
        // Only NoSuchMethodException triggers the fallback; errors thrown by invoke propagate out
        // unchanged.
        try {
            Method registerPlayerInteractOption = registrar.getClass().getMethod(
                "registerPlayerInteractOption",
                String.class,
                String.class,
                String.class,
                class_2960.class,
                int.class,
                Function.class,
                BiConsumer.class
            );
            registerPlayerInteractOption.invoke(
                registrar,
                "meltato_gym_league_challenge",
                "meltato_gym_league.ui.interact.challenge",
                "meltato_gym_league.ui.interact.accept",
                GYM_CHALLENGE_ICON,
                GYM_GOLD,
                (Function<PlayerInteractOptionsPacket, Boolean>) packet -> false,
                (BiConsumer<PlayerInteractOptionsPacket, String>) this::pressPlayerInteractOption
            );
            // Returning here keeps the fallback from registering the same option id a second time.
            return;
        } catch (NoSuchMethodException ignored) {
            // Fall back to the shorter registration signature.
        }

        // The fallback passes no accept label or color, and its Consumer ignores the press, so
        // nothing is sent under this signature.
        Method registerPlayerInteractOption = registrar.getClass().getMethod(
            "registerPlayerInteractOption",
            String.class,
            String.class,
            class_2960.class,
            Function.class,
            Consumer.class
        );
        registerPlayerInteractOption.invoke(
            registrar,
            "meltato_gym_league_challenge",
            "meltato_gym_league.ui.interact.challenge",
            GYM_CHALLENGE_ICON,
            (Function<PlayerInteractOptionsPacket, Boolean>) packet -> false,
            (Consumer<PlayerInteractOptionsPacket>) packet -> {
            }
        );
    }

    private void pressPlayerInteractOption(PlayerInteractOptionsPacket packet, String state) {
        // Send the action and close the screen on the client thread.
        class_310.method_1551().execute(() -> {
            // If the payload type cannot be sent, method_1507(null) still runs, so the same call
            // ends both paths.
            if (!ClientPlayNetworking.canSend(GymLeagueGuiActionPayload.Companion.getTYPE())) {
                class_310.method_1551().method_1507(null);
                return;
            }
            // Example: state "accept_available" gives "interact_accept"; "challenge_available" or
            // null gives "interact_challenge", since equals is called on the constant.
            String id = ACCEPT_STATE.equals(state) ? "interact_accept" : "interact_challenge";
            ClientPlayNetworking.send(new GymLeagueGuiActionPayload(id, packet.getTargetId().toString()));
            class_310.method_1551().method_1507(null);
        });
    }
}
