/*
 * Keeps the server's list of static hub cosmetics and turns it into per-player description maps.
 * load reads static_cosmetics.json with Gson, writing the built-in defaults first when the file is
 * absent. It then merges the parsed entries with those defaults, forcing the managed tournament
 * and catch-title fields back to their built-in values, and stores the result in the shared
 * cosmetics field. cosmeticsFor and allCosmeticsForUnlock walk that list and ask
 * TrainerCardUnlocks.evaluate for each entry's unlock state. All of these synchronize on the
 * class, so a reload never swaps the list in the middle of a walk.
 */
package com.meltato.hub.server;

import com.meltato.config.MeltaToConfigPaths;
import com.meltato.hub.MeltaToHubMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_3222;

final class StaticHubCosmetics {
    /**
     * These two names go together to MeltaToConfigPaths.featureDir, and CONFIG_FILE is resolved
     * inside whatever directory that call returns.
     */
    private static final String CONFIG_FEATURE = "hub";
    private static final String LEGACY_CONFIG_SUBDIR = "meltato_hub";
    private static final String CONFIG_FILE = "static_cosmetics.json";
    /**
     * Both ids are compared against normalized ids, so they must stay lowercase with no
     * surrounding spaces. They must also equal the ids addHiddenTournamentTitle builds, or
     * managedTournamentDefault finds nothing to apply.
     */
    private static final String PREMIER_WINNER_ID = "meltato_hub:overworld_display/premier_winner";
    private static final String METEOR_MASH_ID = "meltato_hub:overworld_display/meteor_mash";
    /**
     * Pretty printing only shapes the defaults file written on first load; parsing accepts any
     * layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The order here sets the order of the color entries within each slot, and colorDisplayName
     * searches this same table. A color added here therefore gets one entry per addColorCosmetics
     * call and its display name from the same row.
     */
    private static final List<ColorOption> COLOR_OPTIONS = List.of(
            new ColorOption("red", "Red", "E56B6F"),
            new ColorOption("orange", "Orange", "F2994A"),
            new ColorOption("yellow", "Yellow", "F5C84C"),
            new ColorOption("lemon", "Lemon", "DDE86A"),
            new ColorOption("gold", "Gold", "E0B45B"),
            new ColorOption("green", "Green", "66D18F"),
            new ColorOption("aqua", "Aqua", "7FD6E8"),
            new ColorOption("blue", "Blue", "6AB7E8"),
            new ColorOption("purple", "Purple", "B189F5"),
            new ColorOption("pink", "Pink", "F08BC3"),
            new ColorOption("white", "White", "EAF2EA"),
            new ColorOption("silver", "Silver", "B9C6B8"),
            new ColorOption("black", "Black", "111820")
    );
    /**
     * Starts as the defaults so the listing methods work before load has run. load replaces the
     * reference rather than editing the list, and the synchronized methods share the class lock
     * for both reads and swaps.
     */
    private static List<StaticCosmetic> cosmetics = defaultCosmetics();

    private StaticHubCosmetics() {
    }

    /**
     * Falls back to the defaults on every failure path, so after it returns cosmetics is never
     * null and never partly built.
     */
    static synchronized void load() {
        Path dir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR);
        Path path = dir.resolve(CONFIG_FILE);
        try {
            // createDirectories does nothing when the directory exists, but on a first run
            // writeString would fail without it.
            Files.createDirectories(dir);
            // A missing file gets the defaults written out, and the method returns before the
            // merge. This is the only place the file is written, so defaults added later are
            // merged in memory on each load but never saved back to an existing file.
            if (!Files.exists(path)) {
                cosmetics = defaultCosmetics();
                Files.writeString(path, GSON.toJson(new StaticCosmeticsJson(cosmetics)));
                return;
            }

            // Gson returns null for an empty file, which the check below turns into defaults. A
            // JSON object without a "cosmetics" key keeps StaticCosmeticsJson's empty list, and
            // merging that empty list yields every default.
            StaticCosmeticsJson parsed = GSON.fromJson(Files.readString(path), StaticCosmeticsJson.class);
            cosmetics = parsed != null && parsed.cosmetics != null ? withMissingDefaults(parsed.cosmetics) : defaultCosmetics();
        } catch (Exception exception) {
            MeltaToHubMod.LOGGER.warn("Failed to load static hub cosmetics; using defaults.", exception);
            cosmetics = defaultCosmetics();
        }
    }

    /**
     * Gives the listing a player normally sees: entries flagged hiddenUntilUnlocked are left out
     * until evaluate reports them unlocked.
     */
    static synchronized List<Map<String, Object>> cosmeticsFor(class_3222 player) {
        return cosmeticsFor(player, false);
    }

    /**
     * Keeps hidden entries even while they are locked, so the full unlock catalogue includes them
     * with unlocked false.
     */
    static synchronized List<Map<String, Object>> allCosmeticsForUnlock(class_3222 player) {
        return cosmeticsFor(player, true);
    }

    /**
     * Not synchronized itself. Both callers above hold the class lock, and that lock guards the
     * read of cosmetics. One map is built per usable entry, in list order.
     */
    private static List<Map<String, Object>> cosmeticsFor(class_3222 player, boolean includeHiddenLocked) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (StaticCosmetic cosmetic : cosmetics) {
            // Entries without an id or slots are dropped before evaluate, so TrainerCardUnlocks is
            // never asked about a blank id. Such entries can come only from the file, because the
            // defaults always set both.
            if (cosmetic.id == null || cosmetic.id.isBlank() || cosmetic.slots == null || cosmetic.slots.isEmpty()) {
                continue;
            }
            TrainerCardUnlocks.UnlockState unlock = TrainerCardUnlocks.evaluate(player, cosmetic.id, cosmetic.slots);
            // Take a locked premier_winner entry as an example. cosmeticsFor(player) omits it,
            // while allCosmeticsForUnlock(player) includes it with "unlocked" false.
            if (cosmetic.hiddenUntilUnlocked && !unlock.unlocked() && !includeHiddenLocked) {
                continue;
            }
            // A LinkedHashMap keeps the keys in the order they are put below.
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", cosmetic.id);
            map.put("source", "meltato_hub");
            map.put("displayName", displayName(cosmetic, player));
            map.put("description", cosmetic.description == null ? "" : cosmetic.description);
            map.put("slots", cosmetic.slots);
            map.put("unlocked", unlock.unlocked());
            map.put("unlockHint", unlock.unlockHint());
            map.put("purchasable", unlock.purchasable());
            map.put("purchasePrice", unlock.purchasePrice());
            map.put("canAfford", unlock.canAfford());
            // A blank or null color from the file falls back to "E7C96A", the same value
            // StaticCosmetic's field starts with.
            map.put("color", cosmetic.color != null && !cosmetic.color.isBlank() ? cosmetic.color : "E7C96A");
            // The key is left out rather than sent empty. Because the field starts as "", none of
            // the built-in defaults carries an iconItemId; only file entries can supply one.
            if (cosmetic.iconItemId != null && !cosmetic.iconItemId.isBlank()) {
                map.put("iconItemId", cosmetic.iconItemId);
            }
            maps.add(map);
        }
        return maps;
    }

    /**
     * Builds new StaticCosmetic objects on each call, so each load merges against its own copies.
     * The returned list cannot be resized, but its elements stay mutable. Its order is the order
     * the listing methods report and the order withMissingDefaults appends missing entries in.
     */
    private static List<StaticCosmetic> defaultCosmetics() {
        List<StaticCosmetic> defaults = new ArrayList<>();
        defaults.add(new StaticCosmetic(
                "meltato_hub:trainer_card_title/trainer",
                "Trainer",
                "A clean default Trainer Card title.",
                List.of("TRAINER_CARD_TITLE", "CHAT_TITLE"),
                "E7C96A"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:trainer_card_rotation/horizontal",
                "Horizontal",
                "A landscape Trainer Card orientation.",
                List.of("TRAINER_CARD_ROTATION"),
                "7FD6E8"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:trainer_card_rotation/vertical",
                "Vertical",
                "A portrait Trainer Card orientation.",
                List.of("TRAINER_CARD_ROTATION"),
                "BFA8FF"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:trainer_card_team/current",
                "Current",
                "Show your current party on the Trainer Card.",
                List.of("TRAINER_CARD_TEAM_DISPLAY"),
                "BFD7EA"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:trainer_card_team/season_champion",
                "Season Champion",
                "Show the team used for your season Champion clear.",
                List.of("TRAINER_CARD_TEAM_DISPLAY"),
                "F5C84C"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:trainer_card_team/season_gym",
                "Season Gym",
                "Show your season Gym team when a provider exposes it.",
                List.of("TRAINER_CARD_TEAM_DISPLAY"),
                "66D18F"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:trainer_card_team/last_za",
                "Last ZA",
                "Show your last ZA Royale team when a provider exposes it.",
                List.of("TRAINER_CARD_TEAM_DISPLAY"),
                "B189F5"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:chat_flare/gold_bold",
                "Gold Bold",
                "A gold chat flare reserved for MeltaTo hub cosmetics.",
                List.of("CHAT_FLARE"),
                "F5C84C"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:chat_style/bold",
                "Bold",
                "Make your chat message text bold.",
                List.of("CHAT_STYLE"),
                "EAF2EA"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:chat_style/italic",
                "Italic",
                "Make your chat message text italic. Unlocked by beating a T7 raid and catching 100 shiny Pokemon.",
                List.of("CHAT_STYLE"),
                "EAF2EA"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:chat_style/underline",
                "Underline",
                "Underline your chat message text.",
                List.of("CHAT_STYLE"),
                "EAF2EA"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:username_style/bold",
                "Bold",
                "Make your username bold in chat.",
                List.of("USERNAME_STYLE"),
                "EAF2EA"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:username_style/italic",
                "Italic",
                "Make your username italic in chat. Unlocked by catching 40 shiny Pokemon.",
                List.of("USERNAME_STYLE"),
                "EAF2EA"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:username_style/underline",
                "Underline",
                "Underline your username in chat.",
                List.of("USERNAME_STYLE"),
                "EAF2EA"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:nickname/custom",
                "Custom Nickname",
                "Unlock the ability to enter a custom nickname.",
                List.of("NICKNAME"),
                "E0B45B"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:overworld_display/default",
                "Default Display",
                "A neutral overworld display slot option.",
                List.of("OVERWORLD_DISPLAY"),
                "BFD7EA"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:overworld_display/za_win_streak",
                "ZA Win Streak",
                "Show your current ZA Royale win streak near your overworld display.",
                List.of("OVERWORLD_DISPLAY"),
                "F5C84C"
        ));
        defaults.add(new StaticCosmetic(
                "meltato_hub:overworld_display/shinies_caught",
                "Shiny's Caught",
                "Show your lifetime shiny Pokemon catches near your overworld display.",
                List.of("OVERWORLD_DISPLAY"),
                "F08BC3"
        ));
        // Progress and raid titles sit between the overworld display options and the Trainer Card
        // backgrounds, and keep that position in every listing.
        addProgressOverworldTitles(defaults);
        addT7OverworldTitles(defaults);
        defaults.add(new StaticCosmetic(
                "meltato_hub:trainer_card_background/classic",
                "Classic Background",
                "The default Trainer Card background.",
                List.of("TRAINER_CARD_BACKGROUND"),
                "263238"
        ));
        addColorCosmetics(defaults, "TRAINER_CARD_HEAD_FRAME", "trainer_card_head_frame", "Head Frame", "Set the color for your head portrait border.");
        addColorCosmetics(defaults, "TRAINER_CARD_COBBLEMON_FRAME", "trainer_card_cobblemon_frame", "Cobblemon Frame", "Set the top bar and frame color for Trainer Card Cobblemon model boxes.");
        addColorCosmetics(defaults, "TRAINER_CARD_FRAME", "trainer_card_frame", "Trainer Card Frame", "Set the outer Trainer Card frame color.");
        addColorCosmetics(defaults, "TRAINER_CARD_BACKGROUND", "trainer_card_background", "Trainer Card Background", "Set the main Trainer Card background color.");
        addColorCosmetics(defaults, "TRAINER_CARD_MONEY_COLOR", "trainer_card_money_color", "Money Color", "Set the money text color.");
        addColorCosmetics(defaults, "TRAINER_CARD_ZA_RANK_COLOR", "trainer_card_za_rank_color", "ZA Rank Color", "Set the ZA rank and record text color.");
        addColorCosmetics(defaults, "TRAINER_CARD_SEASON_POSITION_COLOR", "trainer_card_season_position_color", "Season Position Color", "Set the Gym League season and position text color.");
        addColorCosmetics(defaults, "TRAINER_CARD_NAME_COLOR", "trainer_card_name_color", "Name Color", "Set the player name text color.");
        addColorCosmetics(defaults, "TRAINER_CARD_TITLE_COLOR", "trainer_card_title_color", "Title Color", "Set the title text color.");
        addColorCosmetics(defaults, "TRAINER_CARD_STAR_COLOR", "trainer_card_star_color", "Star Color", "Set the Champion clear star color.");
        addColorCosmetics(defaults, "TRAINER_CARD_BADGE_BACKGROUND", "trainer_card_badge_background", "Badge Background", "Set the background color behind Trainer Card badge icons.");
        addColorCosmetics(defaults, "TRAINER_CARD_BADGE_OUTLINE", "trainer_card_badge_outline", "Badge Outline", "Set the outline color around Trainer Card badge icons.");
        addColorCosmetics(defaults, "TRAINER_CARD_COBBLEMON_BACKGROUND", "trainer_card_cobblemon_background", "Cobblemon Background", "Set the background color behind Trainer Card Cobblemon models.");
        addColorCosmetics(defaults, "CHAT_COLOR", "chat_color", "Chat Color", "Set the color for the chat arrow and message text.");
        addColorCosmetics(defaults, "USERNAME_COLOR", "username_color", "Username Color", "Set the username color in chat.");
        return List.copyOf(defaults);
    }

    /**
     * Uses three builders. Catch titles fill the overworld display and chat title slots. Plain
     * titles fill only the overworld display slot. Tournament titles fill both slots and stay
     * hidden until unlocked.
     */
    private static void addProgressOverworldTitles(List<StaticCosmetic> defaults) {
        addCatchOverworldTitle(defaults, "bug_catcher", "Hive Mind", "Catch 300 Bug type Pokemon to show this overworld title or chat prefix.", "92BC2C");
        addOverworldTitle(defaults, "black_hearted", "Black Hearted", "Defeat 10,000 Pokemon to show this overworld title.", "111820");
        addOverworldTitle(defaults, "beastly", "Beastly", "Defeat 5,000 Pokemon to show this overworld title.", "A05A2C");
        addCatchOverworldTitle(defaults, "draconic", "Draconic", "Catch 300 Dragon type Pokemon to show this overworld title or chat prefix.", "0C69C8");
        addCatchOverworldTitle(defaults, "electrified", "Electrified", "Catch 300 Electric type Pokemon to show this overworld title or chat prefix.", "F2D94E");
        addCatchOverworldTitle(defaults, "pixie_dust", "Pixie Dust", "Catch 300 Fairy type Pokemon to show this overworld title or chat prefix.", "F09AD9");
        addCatchOverworldTitle(defaults, "the_boxer", "The Boxer", "Catch 300 Fighting type Pokemon to show this overworld title or chat prefix.", "D3425F");
        addOverworldTitle(defaults, "whimsical", "Whimsical", "Defeat 10 shiny Pokemon to show this overworld title.", "F08BC3");
        addOverworldTitle(defaults, "heavy_handed", "Heavy Handed", "Defeat 1,000 Pokemon to show this overworld title.", "E0B45B");
        addCatchOverworldTitle(defaults, "hot_headed", "Hot-Headed", "Catch 300 Fire type Pokemon to show this overworld title or chat prefix.", "E56B6F");
        addCatchOverworldTitle(defaults, "free_spirited", "Free Spirited", "Catch 300 Flying type Pokemon to show this overworld title or chat prefix.", "89AAE3");
        addCatchOverworldTitle(defaults, "apparition", "Apparition", "Catch 300 Ghost type Pokemon to show this overworld title or chat prefix.", "735797");
        addOverworldTitle(defaults, "forever_growing", "Forever Growing", "Have 6 Pokemon reach level 100 to show this overworld title.", "66D18F");
        addCatchOverworldTitle(defaults, "lorax", "Lorax", "Catch 300 Grass type Pokemon to show this overworld title or chat prefix.", "5FBD58");
        addCatchOverworldTitle(defaults, "earthbound", "Earthbound", "Catch 300 Ground type Pokemon to show this overworld title or chat prefix.", "C98654");
        addCatchOverworldTitle(defaults, "permafrost", "Permafrost", "Catch 300 Ice type Pokemon to show this overworld title or chat prefix.", "BFE7FF");
        addCatchOverworldTitle(defaults, "ordinary", "Ordinary", "Catch 300 Normal type Pokemon to show this overworld title or chat prefix.", "A0A29F");
        addCatchOverworldTitle(defaults, "toxic", "Toxic", "Catch 300 Poison type Pokemon to show this overworld title or chat prefix.", "B667CF");
        addCatchOverworldTitle(defaults, "fortune_teller", "Fortune Teller", "Catch 300 Psychic type Pokemon to show this overworld title or chat prefix.", "FA8581");
        addOverworldTitle(defaults, "enlightened", "Enlightened", "Obtain a perfect IV shiny Legendary or Mythical Pokemon to show this overworld title.", "F5C84C");
        addOverworldTitle(defaults, "z_rank_hunter", "Z-Rank Hunter", "Win more than 50 ZA Royale battles against Z-Ranked players while at least 8 ranks above them to show this overworld title.", "F5C84C");
        addCatchOverworldTitle(defaults, "solid", "Solid", "Catch 300 Rock type Pokemon to show this overworld title or chat prefix.", "B8A038");
        addCatchOverworldTitle(defaults, "sleek", "Sleek", "Catch 300 Dark type Pokemon to show this overworld title or chat prefix.", "5A5465");
        addCatchOverworldTitle(defaults, "metal_worker", "Metal Worker", "Catch 300 Steel type Pokemon to show this overworld title or chat prefix.", "5695A3");
        addCatchOverworldTitle(defaults, "scuba_diver", "Scuba Diver", "Catch 300 Water type Pokemon to show this overworld title or chat prefix.", "2F80ED");
        // The displayName and description given here are the values applyManagedTournamentDefaults
        // forces onto matching entries read from the file.
        addHiddenTournamentTitle(defaults, "premier_winner", "MegaMan", "Win the first MeltaTo tournament to show this title or chat prefix.", "6AB7E8");
        addHiddenTournamentTitle(defaults, "meteor_mash", "Meteor Mash", "Quillmarsh's title and chat prefix for winning the June 2, 2026 MeltaTo tournament.", "B9C6B8");
    }

    /**
     * Every raid title here fills only OVERWORLD_DISPLAY and is visible while locked. Three of
     * them share one description but have separate ids.
     */
    private static void addT7OverworldTitles(List<StaticCosmetic> defaults) {
        addOverworldTitle(defaults, "t7_dragon_lord", "Dragon Lord", "Beat a T7 Rayquaza raid to show this overworld title.", "2EC971");
        addOverworldTitle(defaults, "t7_grand_regent", "Grand Regent", "Beat a T7 Arceus raid to show this overworld title.", "C9D0D4");
        addOverworldTitle(defaults, "t7_icy_royalty", "Icy Royalty", "Beat a T7 Calyrex Icerider raid to show this overworld title.", "BFE7FF");
        addOverworldTitle(defaults, "t7_shadow_ruler", "Shadow Ruler", "Beat a T7 Calyrex Shadow raid to show this overworld title.", "4A2C68");
        addOverworldTitle(defaults, "t7_desolate", "Desolate", "Beat a T7 Groudon raid to show this overworld title.", "7C2D33");
        addOverworldTitle(defaults, "t7_primordial", "Primordial", "Beat a T7 Kyogre raid to show this overworld title.", "1F4F91");
        addOverworldTitle(defaults, "t7_ancient", "Ancient", "Beat a T7 Koraidon raid to show this overworld title.", "B46B35");
        addOverworldTitle(defaults, "t7_future", "Future", "Beat a T7 Miraidon raid to show this overworld title.", "6AB7E8");
        addOverworldTitle(defaults, "t7_prototype_red", "Prototype Red", "Beat a T7 Magearna raid to show this overworld title.", "E56B6F");
        addOverworldTitle(defaults, "t7_prototype_silver", "Prototype Silver", "Beat a T7 Magearna raid to show this overworld title.", "B9C6B8");
        addOverworldTitle(defaults, "t7_serene", "Serene", "Beat a T7 Magearna raid to show this overworld title.", "B189F5");
        addOverworldTitle(defaults, "t7_light_snatcher", "Light Snatcher", "Beat a T7 Necrozma raid to show this overworld title.", "F5C84C");
        addOverworldTitle(defaults, "t7_royal_blade", "Royal Blade", "Beat a T7 Zacian raid to show this overworld title.", "D5D8DE");
        addOverworldTitle(defaults, "t7_royal_shield", "Royal Shield", "Beat a T7 Zamazenta raid to show this overworld title.", "9A6B43");
        addOverworldTitle(defaults, "t7_royalty", "Royalty", "Beat a T7 Zacian or Zamazenta raid to show this overworld title.", "B189F5");
        addOverworldTitle(defaults, "t7_stellar", "Stellar", "Beat a T7 Terapagos raid to show this overworld title.", "4FA7FF");
        addOverworldTitle(defaults, "t7_chaos", "Chaos", "Beat a T7 Zygarde raid to show this overworld title.", "66D18F");
    }

    /**
     * Passes false, so titles added through this overload are listed even while locked.
     */
    private static void addOverworldTitle(List<StaticCosmetic> defaults, String path, String displayName, String description, String color) {
        addOverworldTitle(defaults, path, displayName, description, color, false);
    }

    /**
     * Entries built here are the managed tournament defaults. On each load, every field but the id
     * and iconItemId of a matching file entry is reset to these values.
     */
    private static void addHiddenTournamentTitle(List<StaticCosmetic> defaults, String path, String displayName, String description, String color) {
        defaults.add(new StaticCosmetic(
                "meltato_hub:overworld_display/" + path,
                displayName,
                description,
                List.of("OVERWORLD_DISPLAY", "CHAT_TITLE"),
                color,
                true
        ));
    }

    /**
     * Entries built here match isManagedCatchTitleId. On load, their description and slots are
     * forced onto matching file entries, while the name and color from the file are kept.
     */
    private static void addCatchOverworldTitle(List<StaticCosmetic> defaults, String path, String displayName, String description, String color) {
        defaults.add(new StaticCosmetic(
                "meltato_hub:overworld_display/" + path,
                displayName,
                description,
                List.of("OVERWORLD_DISPLAY", "CHAT_TITLE"),
                color
        ));
    }

    private static void addOverworldTitle(List<StaticCosmetic> defaults, String path, String displayName, String description, String color, boolean hiddenUntilUnlocked) {
        defaults.add(new StaticCosmetic(
                "meltato_hub:overworld_display/" + path,
                displayName,
                description,
                List.of("OVERWORLD_DISPLAY"),
                color,
                hiddenUntilUnlocked
        ));
    }

    /**
     * Adds one entry per color, 13 per slot, so the 15 calls below add 195 entries. Ids take the
     * form "meltato_hub:trainer_card_frame/gold", and each display name is the color's name.
     */
    private static void addColorCosmetics(List<StaticCosmetic> cosmetics, String slot, String pathPrefix, String label, String description) {
        for (ColorOption color : COLOR_OPTIONS) {
            // The id uses the color's id and the entry stores the color's name. displayName later
            // derives the name again from the id through colorDisplayName.
            cosmetics.add(new StaticCosmetic(
                    "meltato_hub:" + pathPrefix + "/" + color.id(),
                    color.name(),
                    description,
                    List.of(slot),
                    color.hex()
            ));
        }
    }

    /**
     * One row of the color palette: the id forms the end of cosmetic ids, the name is shown to
     * players, and hex becomes the entry's color.
     */
    private record ColorOption(String id, String name, String hex) {
    }

    /**
     * Checks run in a fixed order: the two season team ids, the bug_catcher title, color ids, and
     * finally the configured name, with the id as the last fallback.
     */
    private static String displayName(StaticCosmetic cosmetic, class_3222 player) {
        if ("meltato_hub:trainer_card_team/season_champion".equals(cosmetic.id)) {
            // With an active season id of 4 this gives "S4 Champion"; when no season can be read
            // it gives "S1 Champion".
            return "S" + activeSeasonNumber() + " Champion";
        }
        if ("meltato_hub:trainer_card_team/season_gym".equals(cosmetic.id)) {
            return "S" + activeSeasonNumber() + " Gym";
        }
        // Always "Hive Mind", whatever displayName the file sets for this catch title, even though
        // the catch-title merge keeps the file's name.
        if ("meltato_hub:overworld_display/bug_catcher".equals(cosmetic.id)) {
            return "Hive Mind";
        }
        // Color entries ignore the configured name. If the file renames
        // "meltato_hub:chat_color/red" to "Crimson", players still see "Red".
        String colorName = colorDisplayName(cosmetic.id);
        if (colorName != null) {
            return colorName;
        }
        // A blank or null configured name shows the raw id instead.
        return cosmetic.displayName != null && !cosmetic.displayName.isBlank() ? cosmetic.displayName : cosmetic.id;
    }

    // Looked up reflectively; falls back to season 1 when the season store is unavailable.
    private static int activeSeasonNumber() {
        try {
            // If the class is absent, forName throws ClassNotFoundException. That is a
            // ReflectiveOperationException, so the catch below returns 1.
            Class<?> storeClass = Class.forName("com.meltato.gymleague.config.GymLeagueSeasonStore");
            Object instance = storeClass.getField("INSTANCE").get(null);
            Object season = storeClass.getMethod("activeSeason").invoke(instance);
            if (season == null) {
                return 1;
            }
            // The id must come back as a Number. Any other type, such as a String, yields season
            // 1.
            Object id = season.getClass().getMethod("getId").invoke(season);
            if (!(id instanceof Number number)) {
                return 1;
            }
            // intValue truncates wider numbers, and Math.max raises 0 or negative ids to 1. For
            // example, id 0 gives 1 and id 7 gives 7.
            return Math.max(1, number.intValue());
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return 1;
        }
    }

    /**
     * "meltato_hub:chat_color/red" yields "Red".
     * "meltato_hub:trainer_card_background/classic" matches a prefix, but "classic" is not a
     * color id, so null comes back and the configured "Classic Background" is used.
     */
    static String colorDisplayName(String id) {
        // Package-visible and not synchronized. It reads only the immutable palette and prefix
        // lists, never the cosmetics field.
        String prefix = colorPathPrefix(id);
        if (prefix == null) {
            return null;
        }
        // For "meltato_hub:chat_color/red" the remainder is "red". The match is case-sensitive, so
        // "Red" finds nothing and null is returned.
        String colorId = id.substring(prefix.length());
        for (ColorOption color : COLOR_OPTIONS) {
            if (color.id().equals(colorId)) {
                return color.name();
            }
        }
        return null;
    }

    private static String colorPathPrefix(String id) {
        // A cheap rejection for null and foreign ids before the prefix list is built. This check
        // and the prefixes are case-sensitive, because ids are not normalized here.
        if (id == null || !id.startsWith("meltato_hub:")) {
            return null;
        }
        // Every prefix ends in "/", so none can be a prefix of another, and the order of checks
        // does not change the result. The list must track the addColorCosmetics path prefixes. An
        // entry whose prefix is missing here falls back to its configured name, which for the
        // defaults is the same color name.
        List<String> prefixes = List.of(
                "meltato_hub:trainer_card_head_frame/",
                "meltato_hub:trainer_card_cobblemon_frame/",
                "meltato_hub:trainer_card_frame/",
                "meltato_hub:trainer_card_background/",
                "meltato_hub:trainer_card_money_color/",
                "meltato_hub:trainer_card_za_rank_color/",
                "meltato_hub:trainer_card_season_position_color/",
                "meltato_hub:trainer_card_name_color/",
                "meltato_hub:trainer_card_title_color/",
                "meltato_hub:trainer_card_star_color/",
                "meltato_hub:trainer_card_badge_background/",
                "meltato_hub:trainer_card_badge_outline/",
                "meltato_hub:trainer_card_cobblemon_background/",
                "meltato_hub:chat_color/",
                "meltato_hub:username_color/"
        );
        for (String prefix : prefixes) {
            if (id.startsWith(prefix)) {
                return prefix;
            }
        }
        return null;
    }

    /**
     * Returns a new mutable list: the file's entries first, in file order, with managed fields
     * overwritten, followed by each default whose id is absent.
     */
    private static List<StaticCosmetic> withMissingDefaults(List<StaticCosmetic> loaded) {
        List<StaticCosmetic> merged = new ArrayList<>(loaded);
        List<StaticCosmetic> defaults = defaultCosmetics();
        // Overrides are applied before any default is appended, so only entries from the file are
        // rewritten. Appended defaults already hold the managed values.
        applyManagedTournamentDefaults(merged, defaults);
        applyManagedCatchTitleDefaults(merged, defaults);
        // Presence is checked by exact id, unlike the managed lookups, which normalize ids before
        // comparing.
        List<String> ids = merged.stream()
                .map(cosmetic -> cosmetic.id)
                .filter(id -> id != null && !id.isBlank())
                .toList();
        // A file holding only "meltato_hub:chat_color/red" keeps that entry first. Every other
        // default follows in default order, and the default red chat color is skipped.
        for (StaticCosmetic defaultCosmetic : defaults) {
            if (!ids.contains(defaultCosmetic.id)) {
                merged.add(defaultCosmetic);
            }
        }
        return merged;
    }

    /**
     * A catch title's displayName, color, iconItemId and hidden flag come from the file; only
     * description and slots are forced back to the defaults.
     */
    private static void applyManagedCatchTitleDefaults(List<StaticCosmetic> loaded, List<StaticCosmetic> defaults) {
        for (StaticCosmetic cosmetic : loaded) {
            StaticCosmetic managed = managedCatchTitleDefault(cosmetic.id, defaults);
            if (managed == null) {
                continue;
            }
            cosmetic.description = managed.description;
            // Copied so the loaded entry never shares its slots list with the default object.
            cosmetic.slots = new ArrayList<>(managed.slots);
        }
    }

    /**
     * Both the given id and the default ids are normalized, so case and surrounding spaces in the
     * file do not stop the match.
     */
    private static StaticCosmetic managedCatchTitleDefault(String id, List<StaticCosmetic> defaults) {
        String normalized = normalizeId(id);
        if (!isManagedCatchTitleId(normalized)) {
            return null;
        }
        for (StaticCosmetic cosmetic : defaults) {
            if (normalized.equals(normalizeId(cosmetic.id))) {
                return cosmetic;
            }
        }
        return null;
    }

    /**
     * The cases are the 18 ids that addProgressOverworldTitles adds through
     * addCatchOverworldTitle. A catch title added there needs a case here too, or its file entry
     * keeps its own description and slots.
     */
    private static boolean isManagedCatchTitleId(String id) {
        return switch (normalizeId(id)) {
            case "meltato_hub:overworld_display/bug_catcher",
                    "meltato_hub:overworld_display/draconic",
                    "meltato_hub:overworld_display/electrified",
                    "meltato_hub:overworld_display/pixie_dust",
                    "meltato_hub:overworld_display/the_boxer",
                    "meltato_hub:overworld_display/hot_headed",
                    "meltato_hub:overworld_display/free_spirited",
                    "meltato_hub:overworld_display/apparition",
                    "meltato_hub:overworld_display/lorax",
                    "meltato_hub:overworld_display/earthbound",
                    "meltato_hub:overworld_display/permafrost",
                    "meltato_hub:overworld_display/ordinary",
                    "meltato_hub:overworld_display/toxic",
                    "meltato_hub:overworld_display/fortune_teller",
                    "meltato_hub:overworld_display/solid",
                    "meltato_hub:overworld_display/sleek",
                    "meltato_hub:overworld_display/metal_worker",
                    "meltato_hub:overworld_display/scuba_diver" -> true;
            default -> false;
        };
    }

    /**
     * Unlike catch titles, tournament titles have every field but id and iconItemId reset, so a
     * file cannot rename, recolor or unhide them.
     */
    private static void applyManagedTournamentDefaults(List<StaticCosmetic> loaded, List<StaticCosmetic> defaults) {
        for (StaticCosmetic cosmetic : loaded) {
            StaticCosmetic managed = managedTournamentDefault(cosmetic.id, defaults);
            if (managed == null) {
                continue;
            }
            cosmetic.displayName = managed.displayName;
            cosmetic.description = managed.description;
            cosmetic.slots = new ArrayList<>(managed.slots);
            cosmetic.color = managed.color;
            cosmetic.hiddenUntilUnlocked = managed.hiddenUntilUnlocked;
        }
    }

    /**
     * Only PREMIER_WINNER_ID and METEOR_MASH_ID qualify. Any other id, including null normalized
     * to "", returns null at once.
     */
    private static StaticCosmetic managedTournamentDefault(String id, List<StaticCosmetic> defaults) {
        String normalized = normalizeId(id);
        if (!PREMIER_WINNER_ID.equals(normalized) && !METEOR_MASH_ID.equals(normalized)) {
            return null;
        }
        for (StaticCosmetic cosmetic : defaults) {
            if (normalized.equals(normalizeId(cosmetic.id))) {
                return cosmetic;
            }
        }
        return null;
    }

    /**
     * Null becomes "", which matches no managed id. For example, "
     * Meltato_Hub:Overworld_Display/Lorax " normalizes to the managed lorax id.
     */
    private static String normalizeId(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Mirrors the JSON shape {"cosmetics": [...]}. Gson builds it with the no-arg constructor, so
     * a missing key leaves an empty list rather than null.
     */
    private static final class StaticCosmeticsJson {
        List<StaticCosmetic> cosmetics = new ArrayList<>();

        StaticCosmeticsJson() {
        }

        /**
         * Copies the given list, so serializing never holds a reference to the caller's list.
         */
        StaticCosmeticsJson(List<StaticCosmetic> cosmetics) {
            this.cosmetics = new ArrayList<>(cosmetics);
        }
    }

    /**
     * The field values are used for any JSON key that is absent, because Gson builds entries with
     * the no-arg constructor. An explicit JSON null still overrides them, which is why
     * cosmeticsFor checks for null.
     */
    private static final class StaticCosmetic {
        String id = "";
        String displayName = "";
        String description = "";
        List<String> slots = new ArrayList<>();
        String color = "E7C96A";
        String iconItemId = "";
        boolean hiddenUntilUnlocked = false;

        StaticCosmetic() {
        }

        StaticCosmetic(String id, String displayName, String description, List<String> slots, String color) {
            this(id, displayName, description, slots, color, false);
        }

        /**
         * Stores slots as a new ArrayList, so the List.of values passed by the builders are never
         * stored directly.
         */
        StaticCosmetic(String id, String displayName, String description, List<String> slots, String color, boolean hiddenUntilUnlocked) {
            this.id = id;
            this.displayName = displayName;
            this.description = description;
            this.slots = new ArrayList<>(slots);
            this.color = color;
            this.hiddenUntilUnlocked = hiddenUntilUnlocked;
        }
    }
}
