/*
 * Runs the shop-request workflow. A player first stages a request, then confirms it into
 * ShopRequestStore, and reviewers are told about it. Reviewers can then teleport to, accept or
 * deny pending requests. Staged requests live only in an in-memory map keyed by player UUID, so
 * startRequest must come before confirm, and cancel discards the staged entry. Accepting places
 * the sharestone first and records acceptance only if placement succeeds. Every outcome is
 * returned as an ActionResult, which callers inspect for success and message.
 */
package com.meltato.shoprequests;

import com.meltato.shoprequests.store.PendingShopRequest;
import com.meltato.shoprequests.store.ShopRequest;
import com.meltato.shoprequests.store.ShopRequestStore;
import com.meltato.shoprequests.waystone.ShopSharestonePlacer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class ShopRequestService {
    /**
     * There is at most one staged request per player; a second startRequest replaces the first.
     * Only the synchronized methods touch this map.
     */
    private static final Map<UUID, PendingShopRequest> PENDING_CONFIRMATIONS = new HashMap<>();
    public static final int MAX_SHOP_NAME_LENGTH = 128;
    /**
     * The limit is checked against requests already stored in ShopRequestStore, not against staged
     * entries in PENDING_CONFIRMATIONS.
     */
    public static final int MAX_PENDING_REQUESTS_PER_PLAYER = 2;

    private ShopRequestService() {
    }

    public static synchronized ActionResult<PendingShopRequest> startRequest(class_3222 player, String rawShopName) {
        // The name is normalized before it is validated, so "  My   Shop " becomes "My Shop" with
        // a length of 7, and a name of only spaces is rejected as blank.
        String shopName = normalizeShopName(rawShopName);
        if (shopName.isBlank()) {
            return ActionResult.failure("Shop name cannot be blank.");
        }
        if (shopName.length() > MAX_SHOP_NAME_LENGTH) {
            return ActionResult.failure("Shop name must be " + MAX_SHOP_NAME_LENGTH + " characters or less.");
        }

        // The location is captured from the player now. confirm copies these coordinates, so
        // moving before confirming does not change where the shop is requested.
        PendingShopRequest pending = PendingShopRequest.from(player, shopName);
        PENDING_CONFIRMATIONS.put(player.method_5667(), pending);
        return ActionResult.success("", pending);
    }

    public static synchronized ActionResult<ShopRequest> confirm(class_3222 player) {
        // A null name normalizes to blank, so the staged name is kept unchanged.
        return confirm(player, null);
    }

    public static synchronized ActionResult<ShopRequest> confirm(class_3222 player, String rawShopName) {
        PendingShopRequest pending = PENDING_CONFIRMATIONS.get(player.method_5667());
        if (pending == null) {
            return ActionResult.failure("You do not have a shop request waiting for confirmation.");
        }
        // With two requests already pending, 2 >= 2 fails here. The staged entry is not removed,
        // so the player can still cancel or retry later.
        if (ShopRequestStore.countPendingByRequester(player.method_5667()) >= MAX_PENDING_REQUESTS_PER_PLAYER) {
            return ActionResult.failure("You can only have " + MAX_PENDING_REQUESTS_PER_PLAYER + " pending shop requests at a time.");
        }
        String shopName = normalizeShopName(rawShopName);
        // A non-blank name replaces only the shop name; dimension and both coordinate sets are
        // copied from the staged request.
        if (!shopName.isBlank()) {
            if (shopName.length() > MAX_SHOP_NAME_LENGTH) {
                return ActionResult.failure("Shop name must be " + MAX_SHOP_NAME_LENGTH + " characters or less.");
            }
            pending = new PendingShopRequest(
                shopName,
                pending.dimension(),
                pending.x(),
                pending.y(),
                pending.z(),
                pending.blockX(),
                pending.blockY(),
                pending.blockZ()
            );
        }
        // The staged entry is removed only after every check has passed, just before the request
        // is stored.
        PENDING_CONFIRMATIONS.remove(player.method_5667());
        ShopRequest request = ShopRequestStore.add(pending, player);
        MinecraftServer server = player.method_5682();
        // Without a server the request is still stored; only the reviewer notification is skipped.
        if (server != null) {
            notifyReviewers(server,
                class_2561.method_43470("[Shop Request] ").method_27692(class_124.field_1054)
                    .method_10852(class_2561.method_43470(player.method_7334().getName()).method_27692(class_124.field_1065))
                    .method_10852(class_2561.method_43470(" requested "))
                    .method_10852(class_2561.method_43470("\"" + request.shopName() + "\"").method_27692(class_124.field_1065))
                    .method_10852(class_2561.method_43470(" at "))
                    .method_10852(class_2561.method_43470(formatExactLocation(request)).method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43470(" "))
                    .method_10852(commandButton("[Review]", class_124.field_1060, "/requestshop list", "Open pending shop requests"))
            );
        }
        return ActionResult.success("Shop Sharestone request #" + request.id() + " submitted.", request);
    }

    public static synchronized ActionResult<Void> cancel(class_3222 player) {
        if (PENDING_CONFIRMATIONS.remove(player.method_5667()) == null) {
            return ActionResult.failure("You do not have a shop request waiting for confirmation.");
        }
        return ActionResult.success("Shop Sharestone request canceled.", null);
    }

    public static synchronized Optional<PendingShopRequest> pendingConfirmation(class_3222 player) {
        return Optional.ofNullable(PENDING_CONFIRMATIONS.get(player.method_5667()));
    }

    /**
     * Only pending requests can be visited, and the player is moved to the request's exact stored
     * coordinates.
     */
    public static ActionResult<ShopRequest> teleportToRequest(class_3222 player, int id) {
        ShopRequest request = ShopRequestStore.findPending(id).orElse(null);
        if (request == null) {
            return ActionResult.failure("No pending shop request with id #" + id + ".");
        }
        class_3218 world = resolveWorld(player.method_5682(), request);
        if (world == null) {
            return ActionResult.failure("Dimension is not loaded: " + request.dimension());
        }

        player.method_48105(world, request.x(), request.y(), request.z(), Set.of(), player.method_36454(), player.method_36455());
        return ActionResult.success("Teleported to shop request #" + request.id() + ": " + request.shopName(), request);
    }

    public static ActionResult<ShopRequest> accept(MinecraftServer server, String reviewerName, int id) {
        ShopRequest request = ShopRequestStore.findPending(id).orElse(null);
        if (request == null) {
            return ActionResult.failure("No pending shop request with id #" + id + ".");
        }
        // The sharestone is placed before the request is marked accepted. If placement fails, the
        // request stays pending and can be accepted again later.
        ShopSharestonePlacer.PlacementResult result = ShopSharestonePlacer.place(server, request);
        if (!result.success()) {
            return ActionResult.failure("Could not place shop sharestone: " + result.error());
        }
        ShopRequestStore.markAccepted(request, reviewerName);
        // The requester hears about the decision only if they are online at this moment.
        notifyRequester(server, request, class_2561.method_43470("Your Shop Sharestone request \"").method_27692(class_124.field_1060)
            .method_10852(class_2561.method_43470(request.shopName()).method_27692(class_124.field_1065))
            .method_10852(class_2561.method_43470("\" was accepted.")));
        return ActionResult.success("Accepted shop request #" + request.id() + " and placed yellow sharestone: " + request.shopName(), request);
    }

    public static ActionResult<ShopRequest> deny(MinecraftServer server, String reviewerName, int id) {
        ShopRequest request = ShopRequestStore.findPending(id).orElse(null);
        if (request == null) {
            return ActionResult.failure("No pending shop request with id #" + id + ".");
        }
        // Denial only updates the store; nothing is placed or removed in the world.
        ShopRequestStore.markDenied(request, reviewerName);
        notifyRequester(server, request, class_2561.method_43470("Your Shop Sharestone request \"").method_27692(class_124.field_1061)
            .method_10852(class_2561.method_43470(request.shopName()).method_27692(class_124.field_1065))
            .method_10852(class_2561.method_43470("\" was denied.")));
        return ActionResult.success("Denied shop request #" + request.id() + ": " + request.shopName(), request);
    }

    public static boolean canReview(class_2168 source) {
        // The permission node decides first; if no permission provider sets it, the fallback is
        // whether the source has permission level 2.
        return Permissions.check(source, ShopRequestWaystonesMod.REVIEW_PERMISSION, source.method_9259(2));
    }

    public static boolean canReview(class_3222 player) {
        return Permissions.check(player, ShopRequestWaystonesMod.REVIEW_PERMISSION, player.method_5687(2));
    }

    /**
     * Returns bold text in the given color that carries the command as its click action and shows
     * hoverText on hover. It is used for the [Review] link sent to reviewers.
     */
    public static class_5250 commandButton(String label, class_124 color, String command, String hoverText) {
        return class_2561.method_43470(label)
            .method_27694(style -> style
                .method_10977(color)
                .method_10982(true)
                .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
                .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hoverText))));
    }

    public static String formatExactLocation(PendingShopRequest request) {
        return formatCoordinate(request.x(), request.y(), request.z()) + " in " + request.dimension();
    }

    public static String formatExactLocation(ShopRequest request) {
        return formatCoordinate(request.x(), request.y(), request.z()) + " in " + request.dimension();
    }

    private static void notifyReviewers(MinecraftServer server, class_2561 message) {
        // Every online player is checked, and only those passing canReview receive the message.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ShopRequestService.canReview(player)) {
                player.method_43496(message);
            }
        }
    }

    private static void notifyRequester(MinecraftServer server, ShopRequest request, class_2561 message) {
        class_3222 requester = server.method_3760().method_14602(request.requesterUuid());
        if (requester != null) {
            requester.method_43496(message);
        }
    }

    /**
     * Returns null when the stored dimension text is not a valid identifier or when the server has
     * no world for that key. teleportToRequest reports either case as an unloaded dimension.
     */
    private static class_3218 resolveWorld(MinecraftServer server, ShopRequest request) {
        class_2960 dimensionId = class_2960.method_12829(request.dimension());
        if (dimensionId == null) {
            return null;
        }
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, dimensionId);
        return server.method_3847(key);
    }

    private static String normalizeShopName(String rawShopName) {
        // Trims the ends and collapses each run of whitespace into one space; null becomes the
        // empty string.
        return rawShopName == null ? "" : rawShopName.trim().replaceAll("\\s+", " ");
    }

    private static String formatCoordinate(double x, double y, double z) {
        // Locale.ROOT keeps a dot as the decimal separator, so 10.5, 64 and -3.25 format as "10.50
        // 64.00 -3.25".
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }

    /**
     * A failure always carries a null value, so callers should read value only after checking
     * success.
     */
    public record ActionResult<T>(boolean success, String message, T value) {
        public static <T> ActionResult<T> success(String message, T value) {
            return new ActionResult<>(true, message, value);
        }

        public static <T> ActionResult<T> failure(String message) {
            return new ActionResult<>(false, message, null);
        }
    }
}
