/*
 * Evaluates and records per-player cosmetic unlocks. evaluate is the read side and returns an
 * UnlockState. purchase, recordEnlightenedIfMatched and the raid listener are the write side: each
 * adds string keys through TrainerCardStore.addUnlockIfMissing and then calls
 * TrainerCardService.refreshRuntimeCosmetics. The keys written here ("purchase:", "raid:",
 * "enlightened", "nickname:custom") are the ones evaluate and goalMet later test, so their
 * spelling links the two sides. Balance reads and writes are reflective calls on the player
 * object, which fall back to zero or false on failure.
 */
package com.meltato.hub.server;

import com.meltato.hub.MeltaToHubMod;
import com.meltato.hub.network.TrainerCardPayload;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Decides which static cosmetics a player has unlocked: a manual unlock key, else the cosmetic's
 * unlock goal from HubConfig, else its CobbleDollars price; a cosmetic with neither is free. Unlock
 * keys live in TrainerCardStore. CobbleDollars, ZA Royale and Raid Dens are reached by reflection,
 * so each stays optional.
 */
public final class TrainerCardUnlocks {
    /**
     * The custom nickname is both a cosmetic id with its own price and a separate unlock key.
     * Buying the cosmetic records both.
     */
    private static final String NICKNAME_ID = "meltato_hub:nickname/custom";
    private static final String NICKNAME_KEY = "nickname:custom";
    private static final String ENLIGHTENED_KEY = "enlightened";
    private static final String COBBLEDOLLARS_PLAYER_CLASS = "fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer";
    /**
     * One shared state for every unlocked cosmetic: no hint, not purchasable, price 0.
     */
    private static final UnlockState UNLOCKED = new UnlockState(true, "", false, 0L, false);

    private TrainerCardUnlocks() {
    }

    /**
     * Example: " Foo:Bar " gives "manual:foo:bar", and a null id gives "manual:".
     */
    static String manualUnlockKey(String cosmeticId) {
        return "manual:" + (cosmeticId == null ? "" : cosmeticId.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * The order of checks matters. A manual unlock wins over everything, and a configured goal
     * replaces pricing entirely, so a cosmetic with a goal is never reported as purchasable.
     */
    static UnlockState evaluate(class_3222 player, String cosmeticId, List<String> slots) {
        if (TrainerCardStore.hasUnlock(player, manualUnlockKey(cosmeticId))) {
            return UNLOCKED;
        }
        // A disabled goal keeps the cosmetic locked until it is enabled.
        HubConfig.UnlockGoal goal = HubConfig.unlockGoal(cosmeticId);
        if (goal != null) {
            // The hint always comes from the goal. When the goal is disabled, goalMet is not
            // called at all.
            return new UnlockState(goal.enabled && goalMet(player, goal), goal.hint, false, 0L, false);
        }
        long price = price(cosmeticId, slots);
        // A price of 0 or less means free. An earlier purchase is found through its purchase key,
        // so the cosmetic stays unlocked even if the price changes later.
        if (price <= 0L || TrainerCardStore.hasUnlock(player, purchaseKey(cosmeticId))) {
            return UNLOCKED;
        }
        // canAfford compares the full BigInteger balance: a balance of 1500 against a price of
        // 1000 gives true. Without CobbleDollars the balance is 0, so canAfford is false for any
        // positive price.
        return new UnlockState(false, "Buy it with CobbleDollars.", true, price, balance(player).compareTo(BigInteger.valueOf(price)) >= 0);
    }

    /**
     * The money is taken first and the unlock recorded after, so a failed withdrawal unlocks
     * nothing.
     */
    static PurchaseResult purchase(class_3222 player, TrainerCardPayload.CosmeticEntry cosmetic) {
        // These checks use the cosmetic's fields as they were last evaluated, not a fresh evaluate
        // call.
        if (cosmetic.unlocked()) {
            return new PurchaseResult(false, cosmetic.displayName() + " is already unlocked.");
        }
        if (!cosmetic.purchasable()) {
            return new PurchaseResult(false, cosmetic.displayName() + " cannot be bought.");
        }
        // Uses US grouping, so 25000 becomes "$25,000".
        String cost = "$" + NumberFormat.getIntegerInstance(Locale.US).format(cosmetic.purchasePrice());
        if (!withdraw(player, cosmetic.purchasePrice())) {
            return new PurchaseResult(false, "You need " + cost + " CobbleDollars to buy " + cosmetic.displayName() + ".");
        }
        // evaluate tests this purchase key, so from now on the cosmetic reads as unlocked.
        TrainerCardStore.addUnlockIfMissing(player, purchaseKey(cosmetic.id()));
        // Buying the nickname cosmetic also stores the key that canSetNickname checks first.
        if (NICKNAME_ID.equals(cosmetic.id())) {
            TrainerCardStore.addUnlockIfMissing(player, NICKNAME_KEY);
        }
        // After a successful purchase the refresh always runs. The Enlightened and raid paths
        // refresh only when a key was newly added.
        TrainerCardService.refreshRuntimeCosmetics(player);
        return new PurchaseResult(true, "Bought " + cosmetic.displayName() + " for " + cost + ".");
    }

    static boolean canSetNickname(class_3222 player) {
        // The stored key is checked first. Otherwise the nickname cosmetic is evaluated with the
        // NICKNAME slot, which covers a manual unlock, a goal or a zero price.
        return TrainerCardStore.hasUnlock(player, NICKNAME_KEY) || evaluate(player, NICKNAME_ID, List.of("NICKNAME")).unlocked();
    }

    /**
     * A shiny Legendary or Mythical Pokemon with all six IVs at 31 unlocks Enlightened once.
     */
    static void recordEnlightenedIfMatched(class_3222 player, Pokemon pokemon) {
        // Null input, a non-shiny Pokemon, or one that is neither Legendary nor Mythical returns
        // without touching storage.
        if (player == null || pokemon == null || !pokemon.getShiny() || !(pokemon.isLegendary() || pokemon.isMythical())) {
            return;
        }
        for (Stats stat : List.of(Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED)) {
            // getOrDefault supplies a value for an unset IV. Any stat below 31 ends the check.
            if (pokemon.getIvs().getOrDefault(stat) < 31) {
                return;
            }
        }
        // The refresh runs only when the key is new, so later matching catches change nothing.
        if (TrainerCardStore.addUnlockIfMissing(player, ENLIGHTENED_KEY)) {
            TrainerCardService.refreshRuntimeCosmetics(player);
        }
    }

    /**
     * Raid goals read keys recorded here from Raid Dens' raid-end event: "raid:tier_seven" for a
     * won raid of that tier and "raid:tier_seven:rayquaza" for its boss species.
     */
    public static void registerRaidTracker() {
        // Without Raid Dens loaded, no listener is registered and no raid keys are written by this
        // class.
        if (!FabricLoader.getInstance().isModLoaded("cobblemonraiddens")) {
            return;
        }
        try {
            // RAID_END is read as a static field with a null receiver. subscribe is looked up by
            // its single Consumer parameter.
            Object observable = Class.forName("com.necro.raid.dens.common.events.RaidEvents").getField("RAID_END").get(null);
            observable.getClass().getMethod("subscribe", Consumer.class).invoke(observable, (Consumer<Object>) TrainerCardUnlocks::onRaidEnd);
        } catch (ReflectiveOperationException | LinkageError exception) {
            MeltaToHubMod.LOGGER.warn("Failed to register the Trainer Card Raid Dens tracker.", exception);
        }
    }

    private static void onRaidEnd(Object event) {
        try {
            // Only wins by a server player count; a loss, or a player of any other type, returns
            // early.
            if (!Boolean.TRUE.equals(call(event, "isWin")) || !(call(event, "player") instanceof class_3222 player)) {
                return;
            }
            Object boss = call(event, "raidBoss");
            // Example: a tier whose string form is "TIER_SEVEN" gives "raid:tier_seven".
            String tier = "raid:" + String.valueOf(call(boss, "getTier")).trim().toLowerCase(Locale.ROOT);
            boolean added = TrainerCardStore.addUnlockIfMissing(player, tier);
            // Both keys are always attempted, because |= does not short-circuit. added is true if
            // either key was new.
            added |= TrainerCardStore.addUnlockIfMissing(player, tier + ":" + speciesKey(String.valueOf(call(boss, "getSpecies"))));
            if (added) {
                TrainerCardService.refreshRuntimeCosmetics(player);
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            MeltaToHubMod.LOGGER.warn("Failed to record a raid for the Trainer Card.", exception);
        }
    }

    /**
     * Looks up a public no-argument method on the runtime class. A null target throws
     * NullPointerException, which onRaidEnd catches as a RuntimeException.
     */
    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }

    private static boolean goalMet(class_3222 player, HubConfig.UnlockGoal goal) {
        // Every requirement that is set must hold, and a null goal field means no requirement. The
        // rank clause is skipped only when both minZaRank and minZaRankIndex are null. The balance
        // is capped at Long.MAX_VALUE before longValue, so a huge balance compares as the largest
        // long instead of wrapping. Catch-type and defeat-type goals default to a count of 1.
        return atLeast(goal.zaWins, () -> za(player, "getZaWins"))
                && atLeast(goal.zRankHunterWins, () -> za(player, "getZRankHunterWins"))
                && (goal.minZaRank == null && goal.minZaRankIndex == null || zaRankIndex(player) >= goal.minZaRankIndex())
                && atLeast(goal.shinyCaught, () -> TrainerCardStore.shinyCaughtCount(player))
                && (goal.raidTier == null || TrainerCardStore.hasUnlock(player, "raid:" + goal.raidTier.toLowerCase(Locale.ROOT)))
                && (goal.t7RaidSpecies == null || beatTierSeven(player, speciesKey(goal.t7RaidSpecies)))
                && atLeast(goal.cobbledollars, () -> balance(player).min(BigInteger.valueOf(Long.MAX_VALUE)).longValue())
                && (goal.catchType == null || atLeast(goal.catchTypeCount == null ? 1L : goal.catchTypeCount, () -> TrainerCardStore.catchTypeCount(player, goal.catchType)))
                && (goal.defeatType == null || atLeast(goal.defeatTypeCount == null ? 1L : goal.defeatTypeCount, () -> TrainerCardStore.defeatTypeCount(player, goal.defeatType)))
                && atLeast(goal.totalDefeats, () -> TrainerCardStore.totalDefeats(player))
                && atLeast(goal.shinyDefeats, () -> TrainerCardStore.shinyDefeats(player))
                && atLeast(goal.ownedLevel100, () -> ownedLevel100(player))
                && (!Boolean.TRUE.equals(goal.enlightened) || TrainerCardStore.hasUnlock(player, ENLIGHTENED_KEY))
                && (goal.manualUnlockKey == null || TrainerCardStore.hasUnlock(player, goal.manualUnlockKey));
    }

    private static boolean atLeast(Number required, LongSupplier actual) {
        // Example: required 10 with actual 9 is false and with actual 10 is true. A null
        // requirement passes without calling the supplier.
        return required == null || actual.getAsLong() >= required.longValue();
    }

    /** "royalty" is either Zacian or Zamazenta. */
    private static boolean beatTierSeven(class_3222 player, String species) {
        // "royalty" expands to two lookups, so a tier-seven win against Zamazenta alone is enough.
        if ("royalty".equals(species)) {
            return beatTierSeven(player, "zacian") || beatTierSeven(player, "zamazenta");
        }
        return TrainerCardStore.hasUnlock(player, "raid:tier_seven:" + species);
    }

    /** "cobblemon:Calyrex-Ice" gives "calyrex_ice". */
    private static String speciesKey(String species) {
        // Everything up to the first colon is dropped. A name without a namespace keeps its whole
        // text, since indexOf gives -1 and substring starts at 0: "Urshifu Rapid" gives
        // "urshifu_rapid".
        String key = species.trim().toLowerCase(Locale.ROOT);
        return key.substring(key.indexOf(':') + 1).replace('-', '_').replace(' ', '_');
    }

    private static long ownedLevel100(class_3222 player) {
        PokemonStoreManager storage = Cobblemon.INSTANCE.getStorage();
        long count = 0L;
        // Both the party and the PC are walked, and each Pokemon at level 100 or above adds one.
        for (Iterable<Pokemon> store : List.<Iterable<Pokemon>>of(storage.getParty(player), storage.getPC(player))) {
            for (Pokemon pokemon : store) {
                if (pokemon.getLevel() >= 100) {
                    count++;
                }
            }
        }
        return count;
    }

    /** ZA Royale data of the player; 0 when ZA Royale is absent. */
    private static long za(class_3222 player, String getter) {
        try {
            // Reflection keeps ZA Royale optional. Any failure, including a getter that returns
            // null and fails at longValue, yields 0.
            Class<?> points = Class.forName("com.syvavik.player.SyvaVikPoints");
            Object data = points.getMethod("getData", class_3222.class).invoke(points.getField("INSTANCE").get(null), player);
            return ((Number) call(data, getter)).longValue();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return 0L;
        }
    }

    /** Z is 0 up to A at 25. */
    private static int zaRankIndex(class_3222 player) {
        try {
            Class<?> ranks = Class.forName("com.syvavik.player.SyvaVikRanks");
            // The point total is narrowed to int because rankIndex takes an int. Any failure
            // counts as rank index 0.
            return ((Number) ranks.getMethod("rankIndex", int.class).invoke(ranks.getField("INSTANCE").get(null), (int) za(player, "getPoints"))).intValue();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return 0;
        }
    }

    /**
     * Colour cosmetics cost the price of their slot and the custom nickname its own; anything else
     * has no price. The classic background is not a colour, so it stays free.
     */
    private static long price(String cosmeticId, List<String> slots) {
        // Prices are read from HubConfig.get() on every call rather than cached here.
        HubConfig.Prices prices = HubConfig.get().prices;
        if (NICKNAME_ID.equals(cosmeticId)) {
            return prices.customNickname;
        }
        if (StaticHubCosmetics.colorDisplayName(cosmeticId) == null) {
            return 0L;
        }
        // Slot precedence is USERNAME_COLOR, then CHAT_COLOR, then the trainer-card price. A
        // colour listing both the username and chat slots costs the username price.
        return slots.contains("USERNAME_COLOR") ? prices.usernameColor
                : slots.contains("CHAT_COLOR") ? prices.chatColor
                : prices.trainerCardColor;
    }

    private static String purchaseKey(String cosmeticId) {
        // Unlike manualUnlockKey, the id is not trimmed or lowercased, so the id must match
        // exactly between purchase and evaluate.
        return "purchase:" + cosmeticId;
    }

    /** Zero when CobbleDollars is absent or the balance cannot be read. */
    static BigInteger balance(class_3222 player) {
        if (!FabricLoader.getInstance().isModLoaded("cobbledollars")) {
            return BigInteger.ZERO;
        }
        try {
            // The getter is looked up on the CobbleDollars player class and invoked on the player.
            // A result that is not a BigInteger also gives zero.
            Object value = Class.forName(COBBLEDOLLARS_PLAYER_CLASS).getMethod("cobbleDollars$getCobbleDollars").invoke(player);
            return value instanceof BigInteger balance ? balance : BigInteger.ZERO;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return BigInteger.ZERO;
        }
    }

    /** False, with the balance untouched, when it is short or cannot be written. */
    private static boolean withdraw(class_3222 player, long amount) {
        BigInteger price = BigInteger.valueOf(amount);
        BigInteger current = balance(player);
        // A price of 0 or less is refused here, and a balance of 900 against a price of 1000
        // returns false.
        if (amount <= 0L || current.compareTo(price) < 0) {
            return false;
        }
        try {
            // Sets the balance to the value read above minus the price, so a balance of 1500 and a
            // price of 1000 leave 500.
            Class.forName(COBBLEDOLLARS_PLAYER_CLASS).getMethod("cobbleDollars$setCobbleDollars", BigInteger.class).invoke(player, current.subtract(price));
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    record UnlockState(boolean unlocked, String unlockHint, boolean purchasable, long purchasePrice, boolean canAfford) {
    }

    /**
     * message describes either outcome; success tells whether the money was taken and the unlock
     * recorded.
     */
    record PurchaseResult(boolean success, String message) {
    }
}
