/*
 * Defines the open-guide packet: one page-name string under the id open_guide in the mod's
 * namespace, which CODEC writes and reads.
 */
package com.meltato.guide.network;

import com.meltato.guide.MeltaToGuideMod;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server to client: open the guide on the page named by a GuidePageKey name.
 */
public record OpenGuidePayload(String page) implements class_8710 {
    public static final class_8710.class_9154<OpenGuidePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655(MeltaToGuideMod.MOD_ID, "open_guide"));
    /**
     * Writer and reader share the 64-character limit. A longer name fails to encode, and a longer
     * string on the wire fails to decode. Every GuidePageKey name is far shorter.
     */
    public static final class_9139<class_9129, OpenGuidePayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10788(payload.page(), 64),
            buf -> new OpenGuidePayload(buf.method_10800(64)));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
