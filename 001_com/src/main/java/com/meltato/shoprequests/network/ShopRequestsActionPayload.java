/*
 * Client-to-server message for one GUI action. It holds an action string, a request id used by the
 * staff actions, and a shop name used by start and confirm. The factories fill unused fields with
 * 0 or an empty string, so encode never sees a null field from them.
 */
package com.meltato.shoprequests.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShopRequestsActionPayload(
        String action,
        int requestId,
        String shopName
) implements class_8710 {
    /**
     * These strings are matched by value in ShopRequestNetworking.handle. Any other string gets an
     * error status back.
     */
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_START = "start";
    public static final String ACTION_CONFIRM = "confirm";
    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_TP = "tp";
    public static final String ACTION_ACCEPT = "accept";
    public static final String ACTION_DENY = "deny";

    public static final class_8710.class_9154<ShopRequestsActionPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("shoprequestwaystones", "gui_action"));
    public static final class_9139<class_9129, ShopRequestsActionPayload> CODEC = class_9139.method_56437(
            ShopRequestsActionPayload::encode,
            ShopRequestsActionPayload::decode);

    public static ShopRequestsActionPayload refresh() {
        return new ShopRequestsActionPayload(ACTION_REFRESH, 0, "");
    }

    public static ShopRequestsActionPayload start(String shopName) {
        return new ShopRequestsActionPayload(ACTION_START, 0, shopName);
    }

    public static ShopRequestsActionPayload confirm(String shopName) {
        return new ShopRequestsActionPayload(ACTION_CONFIRM, 0, shopName);
    }

    /**
     * Builds an action that carries a request id and an empty shop name. Start and confirm have
     * their own factories because they need a shop name.
     */
    public static ShopRequestsActionPayload action(String action, int requestId) {
        return new ShopRequestsActionPayload(action, requestId, "");
    }

    /**
     * Write order must match decode exactly: action, then requestId, then shopName.
     */
    private static void encode(class_9129 buf, ShopRequestsActionPayload payload) {
        buf.method_10814(payload.action());
        buf.method_10804(payload.requestId());
        buf.method_10814(payload.shopName());
    }

    /**
     * Reads the fields back in encode order. The action and the shop name are given different
     * limits, 32 and 128.
     */
    private static ShopRequestsActionPayload decode(class_9129 buf) {
        return new ShopRequestsActionPayload(
                buf.method_10800(32),
                buf.method_10816(),
                buf.method_10800(128));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
