package com.meltato.hub.mixin;

import com.meltato.hub.api.HubInteractionStates;
import com.meltato.hub.client.HubClientRegistry;
import com.meltato.hub.client.HubPlayerInteractOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUIFactoryKt;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;

import java.util.UUID;

import kotlin.Unit;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the hub's player interact options (Trainer Card, challenges) to Cobblemon's player interact
 * wheel, after Cobblemon's own options.
 */
@Mixin(value = InteractWheelGUIFactoryKt.class, remap = false)
public abstract class PlayerInteractWheelMixin {

    /**
     * An option the server sent a fresh state for shows unless that state is "hidden"; without one
     * its own visible check decides. "accept_available" switches to the accept tooltip, and the
     * press gets the state. require = 0, as in RequestInteractionsHandlerMixin: the game still
     * loads if Cobblemon's wheel factory differs, and the hub options are then not shown.
     */
    @Inject(
        method = "createPlayerInteractGui(Lcom/cobblemon/mod/common/net/messages/client/PlayerInteractOptionsPacket;)Lcom/cobblemon/mod/common/client/gui/interact/wheel/InteractWheelGUI;",
        at = @At("RETURN"),
        remap = false,
        require = 0
    )
    private static void meltatoHub$addHubOptions(PlayerInteractOptionsPacket packet, CallbackInfoReturnable<InteractWheelGUI> cir) {
        UUID targetId = packet.getTargetId();
        for (HubPlayerInteractOption option : HubClientRegistry.playerInteractOptions()) {
            String state = HubClientRegistry.playerInteractState(option.id(), targetId);
            boolean shown = HubClientRegistry.hasPlayerInteractState(option.id(), targetId)
                    ? !HubInteractionStates.HIDDEN.equals(state)
                    : Boolean.TRUE.equals(option.visible().apply(packet));
            if (!shown) {
                continue;
            }
            int color = option.color();
            cir.getReturnValue().getOptions().add(new InteractWheelOption(
                    option.icon(),
                    "accept_available".equals(state) ? option.acceptTooltipKey() : option.tooltipKey(),
                    () -> new Vector3f((color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F, (color & 0xFF) / 255F),
                    () -> {
                        option.onPress().accept(packet, state);
                        return Unit.INSTANCE;
                    }
            ));
        }
    }
}
