/*
 * Turns an approved shop request into a yellow Waystones sharestone at the stored block position,
 * named after the shop. It resolves the stored dimension id to a loaded world, checks that both
 * blocks the stone needs are free, and places it through WaystonesAPI. It then renames the stone,
 * pushes the change to the waystone manager, marks the block entity dirty and sends a block
 * update. Every failure is returned as a PlacementResult with a message rather than thrown.
 */
package com.meltato.shoprequests.waystone;

import com.meltato.shoprequests.store.ShopRequest;

import java.util.Optional;

import net.blay09.mods.waystones.api.MutableWaystone;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.blay09.mods.waystones.core.WaystoneManagerImpl;
import net.minecraft.class_1767;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class ShopSharestonePlacer {
    private ShopSharestonePlacer() {
    }

    public static PlacementResult place(MinecraftServer server, ShopRequest request) {
        // Returns null for text that is not a valid identifier.
        class_2960 dimensionId = class_2960.method_12829(request.dimension());
        if (dimensionId == null) {
            return PlacementResult.failure("Invalid stored dimension: " + request.dimension());
        }

        class_5321<class_1937> worldKey = class_5321.method_29179(class_7924.field_41223, dimensionId);
        // Returns null when that dimension is not loaded on this server.
        class_3218 world = server.method_3847(worldKey);
        if (world == null) {
            return PlacementResult.failure("Dimension is not loaded: " + request.dimension());
        }

        class_2338 pos = new class_2338(request.blockX(), request.blockY(), request.blockZ());
        if (!canPlaceAt(world, pos)) {
            return PlacementResult.failure("Requested block space is occupied at " + formatBlockPos(pos) + ".");
        }

        Optional<Waystone> placed = WaystonesAPI.placeSharestone(world, pos, class_1767.field_7947);
        if (placed.isEmpty()) {
            return PlacementResult.failure("Waystones API did not place a yellow sharestone.");
        }

        Waystone waystone = placed.get();
        // The name is only set when the API returns a mutable waystone; otherwise the stone keeps
        // its default name.
        if (waystone instanceof MutableWaystone mutableWaystone) {
            mutableWaystone.setName(class_2561.method_43470(request.shopName()));
            WaystoneManagerImpl.get(server).updateWaystone(waystone);
        }

        // Marking the block entity dirty makes the world save its changed data.
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity != null) {
            blockEntity.method_5431();
        }
        // Passing the same state as old and new sends an update for the position without changing
        // the block.
        world.method_8413(pos, world.method_8320(pos), world.method_8320(pos), 3);
        return PlacementResult.ok();
    }

    // The sharestone is two blocks tall, so both the target block and the one above must be free.
    private static boolean canPlaceAt(class_3218 world, class_2338 pos) {
        return isReplaceable(world.method_8320(pos)) && isReplaceable(world.method_8320(pos.method_10084()));
    }

    private static boolean isReplaceable(class_2680 state) {
        // A block counts as free when it is air or a replaceable state.
        return state.method_26215() || state.method_45474();
    }

    private static String formatBlockPos(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /**
     * On success the error is the empty string, so callers should check success rather than error.
     */
    public record PlacementResult(boolean success, String error) {
        public static PlacementResult ok() {
            return new PlacementResult(true, "");
        }

        public static PlacementResult failure(String error) {
            return new PlacementResult(false, error);
        }
    }
}
