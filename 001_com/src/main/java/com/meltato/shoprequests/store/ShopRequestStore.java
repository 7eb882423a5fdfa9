/*
 * Keeps every shop request in one static in-memory list and mirrors it to a JSON file under the
 * shop feature's config path. load replaces the list from disk, add assigns the next id and saves,
 * and the mark methods change a request and then save the whole list. Every public method is
 * synchronized on the class, so reads, id assignment and writes do not interleave.
 */
package com.meltato.shoprequests.store;

import com.meltato.config.MeltaToConfigPaths;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;

public final class ShopRequestStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path DATA_PATH = MeltaToConfigPaths.featureFile(
        "shop",
        "shop-request-waystones",
        "requests.json"
    );
    private static final List<ShopRequest> REQUESTS = new ArrayList<>();

    private static int nextId = 1;

    private ShopRequestStore() {
    }

    public static synchronized void load() {
        // Resetting first means a missing file leaves an empty store that starts numbering at 1.
        REQUESTS.clear();
        nextId = 1;
        if (!Files.exists(DATA_PATH)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(DATA_PATH)) {
            DataFile data = GSON.fromJson(reader, DataFile.class);
            if (data != null) {
                if (data.requests != null) {
                    // Entries that are null or have no status are dropped.
                    REQUESTS.addAll(data.requests.stream()
                        .filter(request -> request != null && request.status() != null)
                        .toList());
                }
                // Example: a stored nextId of 3 with ids up to 7 gives 8, so a stale counter
                // cannot reuse an id; with no requests the stored counter is kept if it is above
                // 1.
                nextId = Math.max(data.nextId, REQUESTS.stream().mapToInt(ShopRequest::id).max().orElse(0) + 1);
            }
        } catch (IOException | JsonSyntaxException exception) {
            // The list was already cleared, so after this failure the store is empty and nextId is
            // 1.
            throw new IllegalStateException("Failed to load shop request data from " + DATA_PATH, exception);
        }
    }

    public static synchronized void save() {
        try {
            Files.createDirectories(DATA_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(DATA_PATH)) {
                DataFile data = new DataFile();
                data.nextId = nextId;
                // The live list is serialized directly, under the class lock.
                data.requests = REQUESTS;
                GSON.toJson(data, writer);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to save shop request data to " + DATA_PATH, exception);
        }
    }

    public static synchronized ShopRequest add(PendingShopRequest pending, class_3222 player) {
        // If save throws, the request is still in the list and its id is used up.
        ShopRequest request = pending.toRequest(nextId++, player);
        REQUESTS.add(request);
        save();
        return request;
    }

    public static synchronized List<ShopRequest> pendingRequests() {
        return REQUESTS.stream()
            .filter(ShopRequest::isPending)
            .sorted(Comparator.comparingInt(ShopRequest::id))
            .toList();
    }

    public static synchronized long countPendingByRequester(UUID requesterUuid) {
        return REQUESTS.stream()
            .filter(ShopRequest::isPending)
            .filter(request -> request.requesterUuid().equals(requesterUuid))
            .count();
    }

    /**
     * Reviewed requests are not returned, so a second review of the same id finds nothing.
     */
    public static synchronized Optional<ShopRequest> findPending(int id) {
        return REQUESTS.stream()
            .filter(request -> request.id() == id && request.isPending())
            .findFirst();
    }

    /**
     * The request is changed in place, so it must be the instance held in the list for save to
     * write the change.
     */
    public static synchronized void markAccepted(ShopRequest request, String reviewerName) {
        request.markAccepted(reviewerName);
        save();
    }

    public static synchronized void markDenied(ShopRequest request, String reviewerName) {
        request.markDenied(reviewerName);
        save();
    }

    /**
     * The JSON shape of the data file; the defaults apply when a field is missing.
     */
    private static final class DataFile {
        int nextId = 1;
        List<ShopRequest> requests = List.of();
    }
}
