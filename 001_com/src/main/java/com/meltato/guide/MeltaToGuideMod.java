/*
 * Sets up the guide's server side when the mod starts. It patches the casinorocket blocks,
 * registers the server-to-client payload that opens the guide on a client, and adds the guide
 * command. The patch is also called at the end of every server tick, where it returns at once
 * after its first completed pass.
 */
package com.meltato.guide;

import com.meltato.guide.compat.CasinoRocketGachaBreakabilityFix;
import com.meltato.guide.menu.GuidePageKey;
import com.meltato.guide.menu.GuideScreens;
import com.meltato.guide.network.OpenGuidePayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

public final class MeltaToGuideMod implements ModInitializer {
    public static final String MOD_ID = "meltato_guide";

    @Override
    public void onInitialize() {
        // This first call may not find the blocks yet and return false, and the tick hook below
        // retries it.
        CasinoRocketGachaBreakabilityFix.tryApply();
        ServerTickEvents.END_SERVER_TICK.register(server -> CasinoRocketGachaBreakabilityFix.tryApply());
        // OpenGuidePayload must be registered here before the command below can send it.
        PayloadTypeRegistry.playS2C().register(OpenGuidePayload.TYPE, OpenGuidePayload.CODEC);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(class_2170.method_9247("guide")
                .executes(context -> {
                    class_3222 player = context.getSource().method_9207();
                    // A client that accepts the payload gets the main page by its enum name. Any
                    // other player falls back to the menu opened by GuideScreens.
                    if (ServerPlayNetworking.canSend(player, OpenGuidePayload.TYPE)) {
                        ServerPlayNetworking.send(player, new OpenGuidePayload(GuidePageKey.MAIN.name()));
                    } else {
                        GuideScreens.open(player, GuidePageKey.MAIN);
                    }
                    return 1;
                }))
        );
    }
}
