/*
 * Holds a player's shop name, dimension id and position, captured when the request is started,
 * until it is turned into a stored ShopRequest.
 */
package com.meltato.shoprequests.store;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

public record PendingShopRequest(
    String shopName,
    String dimension,
    double x,
    double y,
    double z,
    int blockX,
    int blockY,
    int blockZ
) {
    public static PendingShopRequest from(class_3222 player, String shopName) {
        // The block position is kept alongside the exact coordinates because sharestone placement
        // uses whole block coordinates.
        class_2338 pos = player.method_24515();
        return new PendingShopRequest(
            shopName,
            player.method_37908().method_27983().method_29177().toString(),
            player.method_23317(),
            player.method_23318(),
            player.method_23321(),
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260()
        );
    }

    /**
     * The id comes from the store; the requester's UUID and profile name are read from the player
     * passed here, not from the capture.
     */
    public ShopRequest toRequest(int id, class_3222 player) {
        return new ShopRequest(
            id,
            player.method_5667(),
            player.method_7334().getName(),
            shopName,
            dimension,
            x,
            y,
            z,
            blockX,
            blockY,
            blockZ
        );
    }
}
