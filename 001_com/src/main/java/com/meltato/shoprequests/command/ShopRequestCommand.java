/*
 * Registers the /requestshop command tree and turns each subcommand into a call on
 * ShopRequestService or ShopRequestStore, followed by chat feedback. A player's request takes two
 * steps: the bare name form stores a pending confirmation and replies with clickable Confirm and
 * Cancel buttons, and only the confirm subcommand submits it. Review subcommands are gated by
 * canReview and link to each other through clickable buttons, from list to view to tp, accept or
 * deny. After reporting a service failure message, handlers return 0, so callers can tell failure
 * from success by the result.
 */
package com.meltato.shoprequests.command;

import com.meltato.shoprequests.ShopRequestService;
import com.meltato.shoprequests.store.PendingShopRequest;
import com.meltato.shoprequests.store.ShopRequest;
import com.meltato.shoprequests.store.ShopRequestStore;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public final class ShopRequestCommand {
    private ShopRequestCommand() {
    }

    /**
     * The id arguments have a lower bound of 1, so zero or negative ids are rejected by the parser
     * and never reach the handlers. The greedy shop_name argument takes the rest of the input,
     * spaces included, and is passed to ShopRequestService.startRequest unchanged.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("requestshop")
            .then(class_2170.method_9247("confirm")
                .executes(context -> confirm(context.getSource())))
            .then(class_2170.method_9247("cancel")
                .executes(context -> cancel(context.getSource())))
            .then(class_2170.method_9247("list")
                .requires(ShopRequestCommand::canReview)
                .executes(context -> list(context.getSource())))
            .then(class_2170.method_9247("view")
                .requires(ShopRequestCommand::canReview)
                .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                    .executes(context -> view(context.getSource(), IntegerArgumentType.getInteger(context, "id")))))
            .then(class_2170.method_9247("tp")
                .requires(ShopRequestCommand::canReview)
                .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                    .executes(context -> teleportToRequest(context.getSource(), IntegerArgumentType.getInteger(context, "id")))))
            .then(class_2170.method_9247("accept")
                .requires(ShopRequestCommand::canReview)
                .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                    .executes(context -> accept(context.getSource(), IntegerArgumentType.getInteger(context, "id")))))
            .then(class_2170.method_9247("deny")
                .requires(ShopRequestCommand::canReview)
                .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                    .executes(context -> deny(context.getSource(), IntegerArgumentType.getInteger(context, "id")))))
            .then(class_2170.method_9244("shop_name", StringArgumentType.greedyString())
                .executes(context -> startRequest(context.getSource(), StringArgumentType.getString(context, "shop_name")))));
    }

    private static int startRequest(class_2168 source, String rawShopName) {
        class_3222 player;
        // A throw from method_9207 is taken to mean the source is not a player, such as the
        // console. The same guard opens every player-only handler.
        try {
            player = source.method_9207();
        } catch (Exception ignored) {
            source.method_9213(class_2561.method_43470("/requestshop must be run by a player."));
            return 0;
        }

        ShopRequestService.ActionResult<?> result = ShopRequestService.startRequest(player, rawShopName);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }

        // Relies on a successful startRequest having stored a pending entry for this player; if
        // none is there, orElseThrow raises an exception instead of sending a message.
        PendingShopRequest pending = ShopRequestService.pendingConfirmation(player).orElseThrow();
        // The prompt shows the name and exact location held in the pending entry, not rawShopName,
        // so the player confirms what was stored.
        player.method_43496(class_2561.method_43470("Request a yellow Shop Sharestone named ")
            .method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470("\"" + pending.shopName() + "\"").method_27692(class_124.field_1065))
            .method_10852(class_2561.method_43470(" at "))
            .method_10852(class_2561.method_43470(ShopRequestService.formatExactLocation(pending)).method_27692(class_124.field_1075))
            .method_10852(class_2561.method_43470("?")));
        // The buttons run the confirm and cancel subcommands, which look up the pending entry
        // again by player.
        player.method_43496(class_2561.method_43470("")
            .method_10852(ShopRequestService.commandButton("[Confirm]", class_124.field_1060, "/requestshop confirm", "Submit this shop sharestone request"))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(ShopRequestService.commandButton("[Cancel]", class_124.field_1061, "/requestshop cancel", "Cancel this pending request")));
        // Returns 1 once the prompt is sent, although nothing has been submitted yet.
        return 1;
    }

    private static int confirm(class_2168 source) {
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception ignored) {
            source.method_9213(class_2561.method_43470("/requestshop confirm must be run by a player."));
            return 0;
        }

        ShopRequestService.ActionResult<ShopRequest> result = ShopRequestService.confirm(player);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        ShopRequest request = result.value();
        player.method_43496(class_2561.method_43470("Shop Sharestone request #" + request.id() + " submitted.")
            .method_27692(class_124.field_1060));
        // Returns the new id rather than 1, so the command result identifies the submission.
        return request.id();
    }

    private static int cancel(class_2168 source) {
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception ignored) {
            source.method_9213(class_2561.method_43470("/requestshop cancel must be run by a player."));
            return 0;
        }

        ShopRequestService.ActionResult<Void> result = ShopRequestService.cancel(player);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        player.method_43496(class_2561.method_43470("Shop Sharestone request canceled.")
            .method_27692(class_124.field_1061));
        return 1;
    }

    private static int list(class_2168 source) {
        List<ShopRequest> pending = ShopRequestStore.pendingRequests();
        // An empty list returns 0, the same value failures use, but it is sent as normal feedback
        // rather than as an error.
        if (pending.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("No pending shop sharestone requests."), false);
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("Pending shop sharestone requests: " + pending.size())
            .method_27692(class_124.field_1054), false);
        // Each line is a clickable entry built by requestLine, and the returned count equals the
        // number of lines listed.
        for (ShopRequest request : pending) {
            source.method_9226(() -> requestLine(request), false);
        }
        return pending.size();
    }

    private static int view(class_2168 source, int id) {
        // The lookup goes only through findPending, and any id it does not return gets the same
        // "no pending" error.
        ShopRequest request = ShopRequestStore.findPending(id).orElse(null);
        if (request == null) {
            source.method_9213(class_2561.method_43470("No pending shop request with id #" + id + "."));
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("Shop request #" + request.id())
            .method_27692(class_124.field_1054), false);
        source.method_9226(() -> class_2561.method_43470("Player: ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(request.requesterName()).method_27692(class_124.field_1068)), false);
        source.method_9226(() -> class_2561.method_43470("Requested name: ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(request.shopName()).method_27692(class_124.field_1065)), false);
        source.method_9226(() -> class_2561.method_43470("Coords: ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(ShopRequestService.formatExactLocation(request)).method_27692(class_124.field_1075)), false);
        // The buttons embed this request's id into the tp, accept and deny commands, and each of
        // those is again gated by canReview when clicked.
        source.method_9226(() -> class_2561.method_43470("")
            .method_10852(ShopRequestService.commandButton("[TP]", class_124.field_1075, "/requestshop tp " + request.id(), "Teleport to this request"))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(ShopRequestService.commandButton("[Accept]", class_124.field_1060, "/requestshop accept " + request.id(), "Place the yellow sharestone"))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(ShopRequestService.commandButton("[Deny]", class_124.field_1061, "/requestshop deny " + request.id(), "Deny and close this request"))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(ShopRequestService.commandButton("[Back to List]", class_124.field_1054, "/requestshop list", "Return to pending requests")), false);
        return 1;
    }

    private static int teleportToRequest(class_2168 source, int id) {
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception ignored) {
            source.method_9213(class_2561.method_43470("/requestshop tp must be run by a player."));
            return 0;
        }

        // Teleporting and the id check happen inside the service call; on success, its value
        // supplies the id and name for the message.
        ShopRequestService.ActionResult<ShopRequest> result = ShopRequestService.teleportToRequest(player, id);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }

        ShopRequest request = result.value();
        player.method_43496(class_2561.method_43470("Teleported to shop request #" + request.id() + ": " + request.shopName())
            .method_27692(class_124.field_1060));
        return 1;
    }

    private static int accept(class_2168 source, int id) {
        // Unlike tp, accept runs from any source that passes canReview. It takes the reviewer name
        // from method_9214 and passes method_9211 to the service instead of requiring a player.
        String reviewerName = source.method_9214();
        ShopRequestService.ActionResult<ShopRequest> result = ShopRequestService.accept(source.method_9211(), reviewerName, id);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        ShopRequest request = result.value();
        // This feedback passes true as the second argument, while the read-only subcommands pass
        // false.
        source.method_9226(() -> class_2561.method_43470("Accepted shop request #" + request.id() + " and placed yellow sharestone: " + request.shopName())
            .method_27692(class_124.field_1060), true);
        return 1;
    }

    private static int deny(class_2168 source, int id) {
        // Works like accept with the same reviewer name and method_9211 argument; only the service
        // call and the message differ.
        String reviewerName = source.method_9214();
        ShopRequestService.ActionResult<ShopRequest> result = ShopRequestService.deny(source.method_9211(), reviewerName, id);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        ShopRequest request = result.value();
        source.method_9226(() -> class_2561.method_43470("Denied shop request #" + request.id() + ": " + request.shopName())
            .method_27692(class_124.field_1061), true);
        return 1;
    }

    /**
     * The label and the [View] button run the same view command for this id, so either click opens
     * the detail view.
     */
    private static class_5250 requestLine(ShopRequest request) {
        return ShopRequestService.commandButton("#" + request.id() + " " + request.shopName(), class_124.field_1075, "/requestshop view " + request.id(), "View this shop request")
            .method_10852(class_2561.method_43470(" by " + request.requesterName()).method_27692(class_124.field_1080))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(ShopRequestService.commandButton("[View]", class_124.field_1054, "/requestshop view " + request.id(), "View details and actions"));
    }

    /**
     * Serves as the requires predicate for every review subcommand, so sources that fail it cannot
     * run those literals. Confirm, cancel and name entry have no such gate.
     */
    private static boolean canReview(class_2168 source) {
        return ShopRequestService.canReview(source);
    }
}
