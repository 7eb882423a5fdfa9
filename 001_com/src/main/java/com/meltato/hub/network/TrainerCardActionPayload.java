/*
 * Defines the client-to-server Trainer Card action packet and one factory for each action kind.
 * Every action uses the same six fields, and the factories fill the unused ones with "", false or
 * EMPTY_TARGET. CODEC writes four length-capped strings, a boolean and the target UUID as a
 * 36-character string. decode reads them back in that order.
 */
package com.meltato.hub.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * One Trainer Card action from the client. Fields an action does not use are "", false and
 * EMPTY_TARGET; the nickname of "set_nickname" travels in cosmeticId.
 */
public record TrainerCardActionPayload(String action, String slot, String cosmeticId, String statId, boolean enabled, UUID targetId) implements class_8710 {
    /**
     * Marks "no target". It is a real UUID, so it survives the toString and UUID.fromString round
     * trip in decode.
     */
    public static final UUID EMPTY_TARGET = new UUID(0L, 0L);
    public static final class_8710.class_9154<TrainerCardActionPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("meltato_hub", "trainer_card_action"));

    public static final class_9139<class_9129, TrainerCardActionPayload> CODEC =
            new class_9139<>() {
                @Override
                public void encode(class_9129 buffer, TrainerCardActionPayload payload) {
                    // Null fields are written as empty strings or EMPTY_TARGET. The limits must
                    // match those in decode, which reads the fields in the same order.
                    buffer.method_10788(safe(payload.action), 32);
                    // The limits are 32 for the action, 64 for the slot and 256 for each of the
                    // two ids. A string over its limit fails to encode.
                    buffer.method_10788(safe(payload.slot), 64);
                    // A nickname sent by setNickname is held to this 256-character limit, because
                    // it travels in this field.
                    buffer.method_10788(safe(payload.cosmeticId), 256);
                    buffer.method_10788(safe(payload.statId), 256);
                    buffer.method_52964(payload.enabled);
                    // A null target goes out as EMPTY_TARGET, so decode always gets a string
                    // UUID.fromString can parse.
                    buffer.method_10788((payload.targetId == null ? EMPTY_TARGET : payload.targetId).toString(), 36);
                }

                @Override
                public TrainerCardActionPayload decode(class_9129 buffer) {
                    // Java evaluates constructor arguments from left to right, so the fields are
                    // read in the order encode wrote them.
                    return new TrainerCardActionPayload(buffer.method_10800(32), buffer.method_10800(64), buffer.method_10800(256),
                            buffer.method_10800(256), buffer.readBoolean(), UUID.fromString(buffer.method_10800(36)));
                }
            };

    /**
     * Only slot and cosmeticId are set. enabled stays false and the target stays EMPTY_TARGET.
     */
    public static TrainerCardActionPayload equip(String slot, String cosmeticId) {
        return new TrainerCardActionPayload("equip", slot, cosmeticId, "", false, EMPTY_TARGET);
    }

    public static TrainerCardActionPayload clear(String slot) {
        return new TrainerCardActionPayload("clear", slot, "", "", false, EMPTY_TARGET);
    }

    public static TrainerCardActionPayload buy(String cosmeticId) {
        return new TrainerCardActionPayload("buy_cosmetic", "", cosmeticId, "", false, EMPTY_TARGET);
    }

    /**
     * This is the only factory that sets enabled, and it uses it to carry the stat's visibility.
     */
    public static TrainerCardActionPayload setPublicStat(String statId, boolean visible) {
        return new TrainerCardActionPayload("set_public_stat", "", "", statId, visible, EMPTY_TARGET);
    }

    public static TrainerCardActionPayload setNickname(String nickname) {
        return new TrainerCardActionPayload("set_nickname", "", nickname, "", false, EMPTY_TARGET);
    }

    public static TrainerCardActionPayload requestView(UUID targetId) {
        // The target is passed as given. If it is null, encode writes EMPTY_TARGET.
        return new TrainerCardActionPayload("request_view", "", "", "", false, targetId);
    }

    /**
     * Carries no target. The server tells it apart from request_view only by the action string.
     */
    public static TrainerCardActionPayload requestSelf() {
        return new TrainerCardActionPayload("request_self", "", "", "", false, EMPTY_TARGET);
    }

    /**
     * Used only in encode, so a record built directly with nulls keeps them until it is written.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
