/*
 * Holds one shop request as the store persists it: who asked, the shop name, where it was made,
 * when, and its review outcome. The fields are not final, so Gson can fill them when reading the
 * data file and the mark methods can change them in place. New requests start as PENDING with
 * createdAt set to the current epoch milliseconds. markAccepted and markDenied each record the
 * reviewer name and review time.
 */
package com.meltato.shoprequests.store;

import java.time.Instant;
import java.util.UUID;

public final class ShopRequest {
    private int id;
    private UUID requesterUuid;
    private String requesterName;
    private String shopName;
    private String dimension;
    private double x;
    private double y;
    private double z;
    private int blockX;
    private int blockY;
    private int blockZ;
    private long createdAt;
    private Status status;
    private String reviewerName;
    private long reviewedAt;

    public enum Status {
        PENDING,
        ACCEPTED,
        DENIED
    }

    /**
     * Used when Gson reads instances; status stays null unless the data file supplies it, and the
     * store drops such entries.
     */
    public ShopRequest() {
    }

    public ShopRequest(
        int id,
        UUID requesterUuid,
        String requesterName,
        String shopName,
        String dimension,
        double x,
        double y,
        double z,
        int blockX,
        int blockY,
        int blockZ
    ) {
        this.id = id;
        this.requesterUuid = requesterUuid;
        this.requesterName = requesterName;
        this.shopName = shopName;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.blockX = blockX;
        this.blockY = blockY;
        this.blockZ = blockZ;
        // Epoch milliseconds at construction; reviewedAt stays 0 and reviewerName null until a
        // review.
        this.createdAt = Instant.now().toEpochMilli();
        this.status = Status.PENDING;
    }

    public int id() {
        return id;
    }

    public UUID requesterUuid() {
        return requesterUuid;
    }

    public String requesterName() {
        return requesterName;
    }

    public String shopName() {
        return shopName;
    }

    public String dimension() {
        return dimension;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public int blockX() {
        return blockX;
    }

    public int blockY() {
        return blockY;
    }

    public int blockZ() {
        return blockZ;
    }

    public long createdAt() {
        return createdAt;
    }

    public Status status() {
        return status;
    }

    public String reviewerName() {
        return reviewerName;
    }

    public long reviewedAt() {
        return reviewedAt;
    }

    public boolean isPending() {
        return status == Status.PENDING;
    }

    /**
     * The current status is not checked, so a later mark call overwrites an earlier review.
     */
    public void markAccepted(String reviewerName) {
        this.status = Status.ACCEPTED;
        this.reviewerName = reviewerName;
        this.reviewedAt = Instant.now().toEpochMilli();
    }

    public void markDenied(String reviewerName) {
        this.status = Status.DENIED;
        this.reviewerName = reviewerName;
        this.reviewedAt = Instant.now().toEpochMilli();
    }
}
