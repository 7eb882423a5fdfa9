/*
 * Keeps the incubator eggs of all players in one saved-data object, keyed first by tier and then
 * by player UUID. get fetches or creates it through FACTORY from the world returned by
 * method_30002. load and method_75 convert it to and from NBT, using one list per tier. The public
 * methods hand out a player's live slot list or change it, and the changing ones call method_80
 * afterwards. Containers, items and menus all reach the same lists through this class.
 */
package com.meltato.incubator;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1262;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class EggIncubatorPlayerStorage extends class_18 {
    private static final String DATA_ID = "meltato_egg_incubators";
    private static final String PLAYERS_KEY = "players";
    private static final String SUPER_PLAYERS_KEY = "super_players";
    private static final String UUID_KEY = "uuid";
    private static final class_18.class_8645<EggIncubatorPlayerStorage> FACTORY =
            new class_18.class_8645<>(EggIncubatorPlayerStorage::new,
                    EggIncubatorPlayerStorage::load,
                    class_4284.field_45077);

    /**
     * Slot lists per tier and per player. Each list has tier.size() entries, and getItems creates
     * it empty on first use.
     */
    private final Map<EggIncubatorTier, Map<UUID, class_2371<class_1799>>> inventories =
            new EnumMap<>(EggIncubatorTier.class);
    /**
     * The game time at which tickFor last ran, per tier and player. This is kept only in memory;
     * method_75 does not write it.
     */
    private final Map<EggIncubatorTier, Map<UUID, Long>> lastTickGameTimes =
            new EnumMap<>(EggIncubatorTier.class);

    public static EggIncubatorPlayerStorage get(class_3222 player) {
        return player.method_51469().method_8503().method_30002().method_17983()
                .method_17924(FACTORY, DATA_ID);
    }

    private static EggIncubatorPlayerStorage load(class_2487 tag, class_7225.class_7874 registries) {
        EggIncubatorPlayerStorage storage = new EggIncubatorPlayerStorage();
        storage.loadPlayers(tag.method_10554(PLAYERS_KEY, 10), registries, EggIncubatorTier.NORMAL);
        storage.loadPlayers(tag.method_10554(SUPER_PLAYERS_KEY, 10), registries, EggIncubatorTier.SUPER);
        return storage;
    }

    private void loadPlayers(class_2499 players, class_7225.class_7874 registries, EggIncubatorTier tier) {
        for (int index = 0; index < players.size(); index++) {
            class_2487 playerTag = players.method_10602(index);
            if (!playerTag.method_10545(UUID_KEY)) {
                continue;
            }
            // Each entry is read into a fresh list of tier.size() empty stacks and passed through
            // sanitize. A player whose list has no eggs afterwards is left out of the map, and
            // getItems later recreates an empty list for them.
            class_2371<class_1799> items = class_2371.method_10213(tier.size(), class_1799.field_8037);
            class_1262.method_5429(playerTag, items, registries);
            EggIncubatorStorage.sanitize(items, tier);
            if (EggIncubatorStorage.hasEggs(items, tier)) {
                this.inventories(tier).put(playerTag.method_25926(UUID_KEY), items);
            }
        }
    }

    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        this.savePlayers(tag, registries, EggIncubatorTier.NORMAL, PLAYERS_KEY);
        this.savePlayers(tag, registries, EggIncubatorTier.SUPER, SUPER_PLAYERS_KEY);
        return tag;
    }

    private void savePlayers(class_2487 tag, class_7225.class_7874 registries,
                             EggIncubatorTier tier, String key) {
        class_2499 players = new class_2499();
        // Players whose lists hold no eggs are not written, so the empty lists that getItems
        // creates do not grow the save.
        for (Map.Entry<UUID, class_2371<class_1799>> entry : this.inventories(tier).entrySet()) {
            if (!EggIncubatorStorage.hasEggs(entry.getValue(), tier)) {
                continue;
            }
            class_2487 playerTag = new class_2487();
            playerTag.method_25927(UUID_KEY, entry.getKey());
            class_1262.method_5426(playerTag, entry.getValue(), registries);
            players.add(playerTag);
        }
        tag.method_10566(key, players);
    }

    public class_2371<class_1799> getItems(class_3222 player) {
        return this.getItems(player, EggIncubatorTier.NORMAL);
    }

    /**
     * computeIfAbsent returns the same live list on every call, so callers' edits go straight into
     * the stored data. Creating a new empty list here does not call method_80.
     */
    public class_2371<class_1799> getItems(class_3222 player, EggIncubatorTier tier) {
        return this.inventories(tier)
                .computeIfAbsent(player.method_5667(),
                ignored -> class_2371.method_10213(tier.size(), class_1799.field_8037));
    }

    /**
     * The overloads without a tier use NORMAL.
     */
    public void replaceItems(class_3222 player, Iterable<class_1799> source) {
        this.replaceItems(player, source, EggIncubatorTier.NORMAL);
    }

    public void replaceItems(class_3222 player, Iterable<class_1799> source, EggIncubatorTier tier) {
        class_2371<class_1799> destination = this.getItems(player, tier);
        // The existing list is passed to copyEggs as the destination rather than replaced, so any
        // container holding that list's data stays tied to the same entry. method_80 runs even
        // when nothing differed.
        EggIncubatorStorage.copyEggs(source, destination, tier);
        this.method_80();
    }

    public boolean migrateLegacyContents(class_3222 player, class_1799 incubator) {
        return this.migrateLegacyContents(player, incubator, EggIncubatorTier.NORMAL);
    }

    public boolean migrateLegacyContents(class_3222 player, class_1799 incubator, EggIncubatorTier tier) {
        class_2371<class_1799> inventory = this.getItems(player, tier);
        // Returns true only when moveLegacyContentsTo reports a move, and that is also the only
        // case in which method_80 runs.
        boolean changed = EggIncubatorStorage.moveLegacyContentsTo(incubator, inventory, tier);
        if (changed) {
            this.method_80();
        }
        return changed;
    }

    public boolean tickFor(class_3222 player) {
        return this.tickFor(player, EggIncubatorTier.NORMAL);
    }

    public boolean tickFor(class_3222 player, EggIncubatorTier tier) {
        long gameTime = player.method_37908().method_8510();
        // Several incubator stacks of one tier must not tick the shared eggs twice in the same game tick
        Long lastTick = this.lastTickGameTimes(tier).put(player.method_5667(), gameTime);
        if (lastTick != null && lastTick == gameTime) {
            return false;
        }

        class_2371<class_1799> inventory = this.getItems(player, tier);
        boolean changed = EggIncubatorStorage.tickEggs(inventory, player.method_37908(), player, tier);
        if (changed) {
            this.method_80();
        }
        return changed;
    }

    /**
     * This only checks; insertEgg changes the list and calls method_80 when it did change.
     */
    public boolean canAcceptEgg(class_3222 player, EggIncubatorTier tier, class_1799 egg) {
        return EggIncubatorStorage.canInsertEgg(this.getItems(player, tier), tier, egg);
    }

    public boolean insertEgg(class_3222 player, EggIncubatorTier tier, class_1799 egg) {
        boolean changed = EggIncubatorStorage.insertEgg(this.getItems(player, tier), tier, egg);
        if (changed) {
            this.method_80();
        }
        return changed;
    }

    /**
     * Per-tier maps are created on first use, so a tier that is absent from a loaded save still
     * works.
     */
    private Map<UUID, class_2371<class_1799>> inventories(EggIncubatorTier tier) {
        return this.inventories.computeIfAbsent(tier, ignored -> new HashMap<>());
    }

    private Map<UUID, Long> lastTickGameTimes(EggIncubatorTier tier) {
        return this.lastTickGameTimes.computeIfAbsent(tier, ignored -> new HashMap<>());
    }
}
