/*
 * Serialises a Trainer Card snapshot for the network. encode writes the header strings and flags,
 * then four length-prefixed collections, and decode reads them back in the same order through the
 * same helpers. writeList and readList carry every collection, writeCosmetic/readCosmetic and
 * writeStat/readStat handle one element each, and readMap rebuilds the two maps from key/value
 * pairs. Each string is written under a fixed length limit that the reader repeats, and null
 * strings, lists and maps go out as empty values.
 */
package com.meltato.hub.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * One Trainer Card snapshot: the player's own editable card ("catalog") or another player's public
 * card ("public"). Scalars come first, then the four collections, each capped on write and clamped
 * on read.
 */
public record TrainerCardPayload(
        UUID playerId,
        String playerName,
        boolean editable,
        String view,
        String statusMessage,
        boolean statusIsError,
        List<CosmeticEntry> cosmetics,
        List<StatEntry> stats,
        Map<String, String> equipped,
        Map<String, Boolean> publicStats
) implements class_8710 {
    /**
     * Collection caps shared by writer and reader: 1024 cosmetics, 128 stats, 128 entries in each
     * map, and 64 strings in a cosmetic's slots or a stat's data list.
     */
    private static final int MAX_COSMETICS = 1024;
    private static final int MAX_STATS = 128;
    private static final int MAX_ENTRIES = 128;
    private static final int MAX_VALUES = 64;
    /**
     * ID and TEXT are string length limits. ID covers identifiers, names, labels and map keys, and
     * TEXT covers descriptions, hints, stat values and equipped values.
     */
    private static final int ID = 256;
    private static final int TEXT = 4096;
    /**
     * Payload type meltato_hub:trainer_card, which method_56479 returns for every instance.
     */
    public static final class_8710.class_9154<TrainerCardPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("meltato_hub", "trainer_card"));

    public static final class_9139<class_9129, TrainerCardPayload> CODEC =
            new class_9139<>() {
                // A UUID's standard string form is exactly 36 characters, hence the limit of 36.
                // playerId is not passed through safe, so a null playerId throws
                // NullPointerException here.
                @Override
                public void encode(class_9129 buffer, TrainerCardPayload payload) {
                    // Field order and string limits here must mirror decode exactly.
                    buffer.method_10788(payload.playerId.toString(), 36);
                    buffer.method_10788(safe(payload.playerName), 64);
                    buffer.method_52964(payload.editable);
                    buffer.method_10788(safe(payload.view), 32);
                    buffer.method_10788(safe(payload.statusMessage), 256);
                    buffer.method_52964(payload.statusIsError);
                    // A card with 1500 cosmetics sends only the first 1024, and the receiver never
                    // sees the rest.
                    writeList(buffer, payload.cosmetics, MAX_COSMETICS, TrainerCardPayload::writeCosmetic);
                    writeList(buffer, payload.stats, MAX_STATS, TrainerCardPayload::writeStat);
                    // Maps go out as entry lists in their own iteration order. Keys use the ID
                    // limit and equipped values the TEXT limit, matching the value reader decode
                    // hands to readMap.
                    writeList(buffer, entries(payload.equipped), MAX_ENTRIES, (b, entry) -> {
                        b.method_10788(safe(entry.getKey()), ID);
                        b.method_10788(safe(entry.getValue()), TEXT);
                    });
                    writeList(buffer, entries(payload.publicStats), MAX_ENTRIES, (b, entry) -> {
                        b.method_10788(safe(entry.getKey()), ID);
                        // A null public-stat flag is sent as false.
                        b.method_52964(Boolean.TRUE.equals(entry.getValue()));
                    });
                }

                @Override
                public TrainerCardPayload decode(class_9129 buffer) {
                    // A malformed player id string makes UUID.fromString throw
                    // IllegalArgumentException, so the whole payload fails to decode.
                    return new TrainerCardPayload(
                            UUID.fromString(buffer.method_10800(36)),
                            buffer.method_10800(64),
                            buffer.readBoolean(),
                            buffer.method_10800(32),
                            buffer.method_10800(256),
                            buffer.readBoolean(),
                            readList(buffer, MAX_COSMETICS, TrainerCardPayload::readCosmetic),
                            readList(buffer, MAX_STATS, TrainerCardPayload::readStat),
                            readMap(buffer, b -> b.method_10800(TEXT)),
                            readMap(buffer, class_9129::readBoolean)
                    );
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Fields go out in the record's order. color uses the same int writer as list counts, and
     * purchasePrice uses its long counterpart, which readCosmetic reads back with the matching
     * calls.
     */
    private static void writeCosmetic(class_9129 buffer, CosmeticEntry entry) {
        buffer.method_10788(safe(entry.id), ID);
        buffer.method_10788(safe(entry.source), ID);
        buffer.method_10788(safe(entry.displayName), ID);
        buffer.method_10788(safe(entry.description), TEXT);
        writeList(buffer, entry.slots, MAX_VALUES, (b, slot) -> b.method_10788(safe(slot), ID));
        buffer.method_52964(entry.unlocked);
        buffer.method_10788(safe(entry.unlockHint), TEXT);
        buffer.method_10804(entry.color);
        buffer.method_10788(safe(entry.iconItemId), ID);
        buffer.method_52964(entry.purchasable);
        buffer.method_10791(entry.purchasePrice);
        buffer.method_52964(entry.canAfford);
    }

    /**
     * The argument order must follow writeCosmetic's write order, because the stream carries no
     * field names. Swapping two reads of the same type would silently mix the fields up.
     */
    private static CosmeticEntry readCosmetic(class_9129 buffer) {
        return new CosmeticEntry(
                buffer.method_10800(ID),
                buffer.method_10800(ID),
                buffer.method_10800(ID),
                buffer.method_10800(TEXT),
                readList(buffer, MAX_VALUES, b -> b.method_10800(ID)),
                buffer.readBoolean(),
                buffer.method_10800(TEXT),
                buffer.method_10816(),
                buffer.method_10800(ID),
                buffer.readBoolean(),
                buffer.method_10792(),
                buffer.readBoolean()
        );
    }

    /**
     * value is the only stat field allowed the TEXT length; id, source, label and icon use ID.
     */
    private static void writeStat(class_9129 buffer, StatEntry entry) {
        buffer.method_10788(safe(entry.id), ID);
        buffer.method_10788(safe(entry.source), ID);
        buffer.method_10788(safe(entry.label), ID);
        buffer.method_10788(safe(entry.value), TEXT);
        buffer.method_10788(safe(entry.iconItemId), ID);
        // A null data list is sent as empty.
        writeList(buffer, entry.data, MAX_VALUES, (b, value) -> b.method_10788(safe(value), ID));
    }

    private static StatEntry readStat(class_9129 buffer) {
        return new StatEntry(
                buffer.method_10800(ID),
                buffer.method_10800(ID),
                buffer.method_10800(ID),
                buffer.method_10800(TEXT),
                buffer.method_10800(ID),
                readList(buffer, MAX_VALUES, b -> b.method_10800(ID))
        );
    }

    private static <K, V> List<Map.Entry<K, V>> entries(Map<K, V> map) {
        // The entry set is copied into a list so writeList can cap it with subList. A null map
        // becomes an empty list and is sent as count 0.
        return map == null ? List.of() : new ArrayList<>(map.entrySet());
    }

    private static <V> Map<String, V> readMap(class_9129 buffer, Function<class_9129, V> valueReader) {
        // LinkedHashMap keeps the sender's entry order. A repeated key overwrites the earlier
        // value, so the map can end up smaller than the count that was sent.
        Map<String, V> map = new LinkedHashMap<>();
        // Key and value are read in that order, as the encoder writes them.
        readList(buffer, MAX_ENTRIES, b -> map.put(b.method_10800(ID), valueReader.apply(b)));
        return map;
    }

    /**
     * Only the first max entries are sent, and the written count is the capped size, so reader and
     * writer agree on how many entries follow.
     */
    private static <T> void writeList(class_9129 buffer, List<T> values, int max, BiConsumer<class_9129, T> writer) {
        // Example: 200 stats with max 128 send the count 128 and the first 128 stats. A null list
        // sends count 0 and nothing after it.
        List<T> capped = values == null ? List.of() : values.size() > max ? values.subList(0, max) : values;
        buffer.method_10804(capped.size());
        for (T value : capped) {
            writer.accept(buffer, value);
        }
    }

    /**
     * The count is clamped to [0, max] before it sizes the list.
     */
    private static <T> List<T> readList(class_9129 buffer, int max, Function<class_9129, T> reader) {
        // For example, a count of 5000 with max 1024 reads 1024 elements, and a count of -3 reads
        // none.
        int size = Math.max(0, Math.min(max, buffer.method_10816()));
        List<T> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(reader.apply(buffer));
        }
        return values;
    }

    private static String safe(String value) {
        // Applied to each nullable string field before it is written, so a null field arrives as
        // an empty string.
        return value == null ? "" : value;
    }

    /**
     * TrainerCardUnlocks.purchase reads id, displayName, unlocked, purchasable and purchasePrice
     * from this record.
     */
    public record CosmeticEntry(
            String id,
            String source,
            String displayName,
            String description,
            List<String> slots,
            boolean unlocked,
            String unlockHint,
            int color,
            String iconItemId,
            boolean purchasable,
            long purchasePrice,
            boolean canAfford
    ) {
    }

    /**
     * HubNativeCardStats fills data with the species ids of the current party and leaves it empty
     * for the money stat.
     */
    public record StatEntry(String id, String source, String label, String value, String iconItemId, List<String> data) {
    }
}
