/*
 * Defines a request message that carries no fields and is identified by
 * meltato_sell_limits:request_snapshot. Its codec is built from the shared INSTANCE, so every
 * decoded request is that one object.
 */
package com.meltato.selllimits.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SellLimitSnapshotRequestPayload() implements class_8710 {
    public static final SellLimitSnapshotRequestPayload INSTANCE = new SellLimitSnapshotRequestPayload();
    public static final class_8710.class_9154<SellLimitSnapshotRequestPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("meltato_sell_limits", "request_snapshot")
    );
    /**
     * No fields are read or written; receiving it only signals that a snapshot is wanted.
     */
    public static final class_9139<class_9129, SellLimitSnapshotRequestPayload> CODEC =
        class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
