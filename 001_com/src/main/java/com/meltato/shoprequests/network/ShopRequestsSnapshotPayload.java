/*
 * Server-to-client message carrying everything the request GUI shows: whether the viewer may
 * review, the viewer's own pending confirmation, the list of pending requests, and a status line
 * with an error flag. of converts store records into the nested wire records. encode and decode
 * then serialize everything in one fixed order, and each nested record owns a matching write and
 * read pair. The optional confirmation and the variable-length list are framed by a presence flag
 * and a count, so the reader can tell how much follows.
 */
package com.meltato.shoprequests.network;

import com.meltato.shoprequests.store.PendingShopRequest;
import com.meltato.shoprequests.store.ShopRequest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShopRequestsSnapshotPayload(
        boolean canReview,
        ShopRequestsSnapshotPayload.PendingPayload pendingConfirmation,
        List<ShopRequestsSnapshotPayload.RequestPayload> pendingRequests,
        String statusMessage,
        boolean statusError
) implements class_8710 {
    public static final class_8710.class_9154<ShopRequestsSnapshotPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("shoprequestwaystones", "gui_snapshot"));
    public static final class_9139<class_9129, ShopRequestsSnapshotPayload> CODEC = class_9139.method_56437(
            ShopRequestsSnapshotPayload::encode,
            ShopRequestsSnapshotPayload::decode);

    /**
     * Builds a snapshot from store types. A null confirmation stays null, and a null status
     * becomes an empty string because encode writes statusMessage without a check. pendingRequests
     * must not be null, since it is streamed directly.
     */
    public static ShopRequestsSnapshotPayload of(
            boolean canReview,
            PendingShopRequest pendingConfirmation,
            List<ShopRequest> pendingRequests,
            String statusMessage,
            boolean statusError
    ) {
        return new ShopRequestsSnapshotPayload(
                canReview,
                pendingConfirmation == null ? null : PendingPayload.from(pendingConfirmation),
                pendingRequests.stream().map(RequestPayload::from).toList(),
                statusMessage == null ? "" : statusMessage,
                statusError);
    }

    private static void encode(class_9129 buf, ShopRequestsSnapshotPayload payload) {
        buf.method_52964(payload.canReview());
        // A presence flag comes before the optional confirmation so decode knows whether to read
        // one. A null value itself is never written.
        buf.method_52964(payload.pendingConfirmation() != null);
        if (payload.pendingConfirmation() != null) {
            payload.pendingConfirmation().write(buf);
        }
        // The count goes first so decode can size its list and loop exactly that many times. For
        // example, two requests write 2 followed by two request records.
        buf.method_10804(payload.pendingRequests().size());
        for (RequestPayload request : payload.pendingRequests()) {
            request.write(buf);
        }
        // The status comes after the list, so it is read correctly only once every request record
        // has been consumed.
        buf.method_10814(payload.statusMessage());
        buf.method_52964(payload.statusError());
    }

    private static ShopRequestsSnapshotPayload decode(class_9129 buf) {
        // Reads must follow encode order exactly. Swapping any two writes or reads would shift
        // every later field.
        boolean canReview = buf.readBoolean();
        PendingPayload pending = buf.readBoolean() ? PendingPayload.read(buf) : null;
        int count = buf.method_10816();
        // The list is pre-sized to the count that was sent.
        List<RequestPayload> requests = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            requests.add(RequestPayload.read(buf));
        }
        return new ShopRequestsSnapshotPayload(
                canReview,
                pending,
                requests,
                buf.method_10800(256),
                buf.readBoolean());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Wire form of a player's unconfirmed request. It keeps both exact double coordinates and
     * integer block coordinates.
     */
    public record PendingPayload(
            String shopName,
            String dimension,
            double x,
            double y,
            double z,
            int blockX,
            int blockY,
            int blockZ
    ) {
        /**
         * Copies each PendingShopRequest field one to one.
         */
        static PendingPayload from(PendingShopRequest request) {
            return new PendingPayload(
                    request.shopName(),
                    request.dimension(),
                    request.x(),
                    request.y(),
                    request.z(),
                    request.blockX(),
                    request.blockY(),
                    request.blockZ());
        }

        /**
         * Field order here must match read below: two strings, three doubles, then three ints.
         */
        void write(class_9129 buf) {
            buf.method_10814(shopName);
            buf.method_10814(dimension);
            buf.method_52940(x);
            buf.method_52940(y);
            buf.method_52940(z);
            buf.method_10804(blockX);
            buf.method_10804(blockY);
            buf.method_10804(blockZ);
        }

        /**
         * Mirrors write. The shop name and the dimension are both read with a limit of 128.
         */
        static PendingPayload read(class_9129 buf) {
            return new PendingPayload(
                    buf.method_10800(128),
                    buf.method_10800(128),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816());
        }
    }

    /**
     * Wire form of one pending request shown to reviewers. It adds the id, the requester's name
     * and createdAt to the location fields. The id is the value a staff action later sends back as
     * requestId.
     */
    public record RequestPayload(
            int id,
            String requesterName,
            String shopName,
            String dimension,
            double x,
            double y,
            double z,
            int blockX,
            int blockY,
            int blockZ,
            long createdAt
    ) {
        static RequestPayload from(ShopRequest request) {
            return new RequestPayload(
                    request.id(),
                    request.requesterName(),
                    request.shopName(),
                    request.dimension(),
                    request.x(),
                    request.y(),
                    request.z(),
                    request.blockX(),
                    request.blockY(),
                    request.blockZ(),
                    request.createdAt());
        }

        /**
         * The same ordering rule as PendingPayload applies: the id is written first and createdAt
         * last, and read must follow that order.
         */
        void write(class_9129 buf) {
            buf.method_10804(id);
            buf.method_10814(requesterName);
            buf.method_10814(shopName);
            buf.method_10814(dimension);
            buf.method_52940(x);
            buf.method_52940(y);
            buf.method_52940(z);
            buf.method_10804(blockX);
            buf.method_10804(blockY);
            buf.method_10804(blockZ);
            buf.method_52974(createdAt);
        }

        /**
         * Reads back in write order. The requester name gets a limit of 64, and createdAt is read
         * last as a long.
         */
        static RequestPayload read(class_9129 buf) {
            return new RequestPayload(
                    buf.method_10816(),
                    buf.method_10800(64),
                    buf.method_10800(128),
                    buf.method_10800(128),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readLong());
        }
    }
}
