package com.meltato.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The record has no fields, so every instance is equal and one shared INSTANCE serves every send.
 */
public record OpenMeltaToHubPayload() implements class_8710 {
    /**
     * The id meltato:open_hub must be the same on client and server for the payload to be
     * routed.
     */
    public static final class_8710.class_9154<OpenMeltaToHubPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("meltato", "open_hub"));
    public static final OpenMeltaToHubPayload INSTANCE = new OpenMeltaToHubPayload();
    public static final class_9139<class_9129, OpenMeltaToHubPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
