/*
 * Turns gameplay events into guild metrics by calling GuildStore.recordMetric with a player, a
 * metric name, an amount and optional tags. register subscribes handlers to Cobblemon events and
 * the Fabric block-break event. Only when the matching mods are loaded does it also hook Raid
 * Dens, Unchained and Counter, reaching them purely by class and member names through reflection.
 * The reflective handlers read event data with firstValue and intValue, which try several method
 * and field names and give null instead of throwing. Unchained boosts and Counter records both
 * feed recordCatchChainMilestones, which keeps per-player chain readings in two shared maps.
 */
package com.meltato.guilds.server;

import com.meltato.guilds.MeltaToGuildsMod;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class GuildEvents {
	/**
	 * Last chain value and last reached multiple-of-5 milestone per player UUID. Both maps are
	 * touched only inside the synchronized recordCatchChainMilestones, and this class never
	 * removes entries.
	 */
	private static final Map<UUID, Integer> LAST_UNCHAINED_CHAIN_VALUE = new HashMap<>();
	private static final Map<UUID, Integer> LAST_UNCHAINED_CHAIN_MILESTONE = new HashMap<>();

	private GuildEvents() {
	}

	/**
	 * Meant to run once at startup; each call adds another subscription to every event source.
	 */
	public static void register() {
		CobblemonEvents.POKEMON_CAPTURED.subscribe(GuildEvents::onPokemonCaptured);
		CobblemonEvents.HATCH_EGG_POST.subscribe(GuildEvents::onEggHatched);
		CobblemonEvents.BATTLE_VICTORY.subscribe(GuildEvents::onBattleVictory);
		CobblemonEvents.APRICORN_HARVESTED.subscribe(GuildEvents::onApricornHarvested);
		CobblemonEvents.BERRY_HARVEST.subscribe(GuildEvents::onBerryHarvested);
		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
			// Only server players and blocks that isOre accepts count; each such broken block adds
			// 1 to ore_mined.
			if (player instanceof class_3222 serverPlayer && isOre(state)) {
				GuildStore.recordMetric(serverPlayer, "ore_mined", 1L, Map.of());
			}
		});
		registerRaidDens();
		registerUnchained();
		registerCounter();
	}

	private static void onPokemonCaptured(PokemonCapturedEvent event) {
		if (event == null || event.getPlayer() == null || event.getPokemon() == null) {
			return;
		}
		GuildStore.recordMetric(event.getPlayer(), "pokemon_caught", 1L, Map.of());
		// A shiny capture counts under both pokemon_caught and shiny_caught.
		if (event.getPokemon().getShiny()) {
			GuildStore.recordMetric(event.getPlayer(), "shiny_caught", 1L, Map.of());
		}
	}

	private static void onEggHatched(HatchEggEvent.Post event) {
		if (event == null || event.getPlayer() == null || event.getPokemon() == null) {
			return;
		}
		GuildStore.recordMetric(event.getPlayer(), "eggs_hatched", 1L, Map.of());
		if (event.getPokemon().getShiny()) {
			GuildStore.recordMetric(event.getPlayer(), "shiny_hatched", 1L, Map.of());
		}
	}

	private static void onBattleVictory(BattleVictoryEvent event) {
		// Victories that ended in a wild capture are skipped, so a capture is not also counted as
		// a won battle; every player actor among the winners gets 1, and non-player winners are
		// ignored.
		if (event == null || event.getWasWildCapture()) {
			return;
		}
		for (Object actor : event.getWinners()) {
			if (actor instanceof PlayerBattleActor playerActor) {
				class_3222 player = playerActor.getEntity();
				if (player != null) {
					GuildStore.recordMetric(player, "battle_won", 1L, Map.of());
				}
			}
		}
	}

	private static void onApricornHarvested(ApricornHarvestEvent event) {
		if (event == null || event.getPlayer() == null) {
			return;
		}
		GuildStore.recordMetric(event.getPlayer(), "apricorn_harvested", 1L, Map.of());
	}

	private static void onBerryHarvested(BerryHarvestEvent event) {
		if (event == null || event.getPlayer() == null) {
			return;
		}
		// Sums the stack counts of all drops, with null stacks counting 0, then floors at 1: drops
		// of 3 and 2 give 5, while an empty or null list gives 1.
		long amount = Math.max(1, event.getDrops() == null ? 1 : event.getDrops().stream().mapToInt(stack -> stack == null ? 0 : stack.method_7947()).sum());
		GuildStore.recordMetric(event.getPlayer(), "berries_harvested", amount, Map.of());
	}

	private static void registerRaidDens() {
		// When the mod is absent, Class.forName is never tried; if its classes or the RAID_END
		// field differ, the failure is logged as a warning and the rest of register still runs.
		if (!FabricLoader.getInstance().isModLoaded("cobblemonraiddens")) {
			return;
		}
		try {
			Class<?> eventsClass = Class.forName("com.necro.raid.dens.common.events.RaidEvents");
			Field raidEndField = eventsClass.getField("RAID_END");
			Object observable = raidEndField.get(null);
			Method subscribe = observable.getClass().getMethod("subscribe", Consumer.class);
			// The cast turns the method reference into a Consumer<Object>, matching the
			// subscribe(Consumer) signature looked up above.
			subscribe.invoke(observable, (Consumer<Object>) GuildEvents::onRaidEnd);
		} catch (ReflectiveOperationException | LinkageError exception) {
			MeltaToGuildsMod.LOGGER.warn("Failed to register guild Raid Dens tracker.", exception);
		}
	}

	private static void onRaidEnd(Object event) {
		try {
			// A null event reads as false; a missing isWin method throws and is logged at debug;
			// any non-Boolean result also counts as a loss, so only confirmed wins are recorded.
			if (!booleanMethod(event, "isWin")) {
				return;
			}
			Object playerObject = method(event, "player");
			if (!(playerObject instanceof class_3222 player)) {
				return;
			}
			Object raidBossObject = method(event, "raidBoss");
			String tier = raidTier(raidBossObject);
			// The tier tag is added only when raidTier found one; for example, a boss whose
			// getTier prints TIER_THREE records {tier=tier_3}.
			GuildStore.recordMetric(player, "raid_completed", 1L, tier.isBlank() ? Map.of() : Map.of("tier", tier));
		} catch (ReflectiveOperationException | LinkageError exception) {
			MeltaToGuildsMod.LOGGER.debug("Failed to record guild raid progress.", exception);
		}
	}

	private static String raidTier(Object raidBoss) throws ReflectiveOperationException {
		if (raidBoss == null) {
			return "";
		}
		Object tier = raidBoss.getClass().getMethod("getTier").invoke(raidBoss);
		if (tier == null) {
			return "";
		}
		// Enum-style names map to tier_1 through tier_7, ignoring case and surrounding spaces; any
		// other value is passed through trimmed and lowercased.
		return switch (String.valueOf(tier).trim().toUpperCase(Locale.ROOT)) {
			case "TIER_ONE" -> "tier_1";
			case "TIER_TWO" -> "tier_2";
			case "TIER_THREE" -> "tier_3";
			case "TIER_FOUR" -> "tier_4";
			case "TIER_FIVE" -> "tier_5";
			case "TIER_SIX" -> "tier_6";
			case "TIER_SEVEN" -> "tier_7";
			default -> String.valueOf(tier).trim().toLowerCase(Locale.ROOT).replace("tier_", "tier_");
		};
	}

	private static void registerUnchained() {
		if (!FabricLoader.getInstance().isModLoaded("unchained")) {
			return;
		}
		try {
			// The $ addresses a nested class, the form Class.forName expects.
			Class<?> eventsClass = Class.forName("us.timinc.mc.cobblemon.unchained.Unchained$Events");
			Field postField = eventsClass.getField("BOOST_APPLICATION_POST");
			Object observable = postField.get(null);
			Method subscribe = observable.getClass().getMethod("subscribe", Consumer.class);
			subscribe.invoke(observable, (Consumer<Object>) GuildEvents::onUnchainedBoost);
		} catch (ReflectiveOperationException | LinkageError exception) {
			MeltaToGuildsMod.LOGGER.warn("Failed to register guild Unchained tracker.", exception);
		}
	}

	private static void registerCounter() {
		if (!FabricLoader.getInstance().isModLoaded("cobbled_counter")) {
			return;
		}
		try {
			Class<?> eventsClass = Class.forName("us.timinc.mc.cobblemon.counter.CounterMod$Events");
			Field postField = eventsClass.getField("RECORD_POST");
			Object observable = postField.get(null);
			Method subscribe = observable.getClass().getMethod("subscribe", Consumer.class);
			subscribe.invoke(observable, (Consumer<Object>) GuildEvents::onCounterRecord);
		} catch (ReflectiveOperationException | LinkageError exception) {
			MeltaToGuildsMod.LOGGER.warn("Failed to register guild Counter tracker.", exception);
		}
	}

	private static void onUnchainedBoost(Object event) {
		try {
			// firstValue swallows reflective failures and returns null, so only LinkageError can
			// reach this catch; with no player object the handler ends.
			Object playerObject = firstValue(event, "getPlayer", "player");
			if (!(playerObject instanceof class_3222 player)) {
				return;
			}
			Object boostObject = firstValue(event, "getBoostKey", "boostKey", "getBoost", "boost");
			// A boost printing as CAPTURE_CHAIN becomes capture_chain and passes
			// isCaptureChainBoost; a null boost becomes an empty string, which fails it.
			String boostKey = String.valueOf(boostObject == null ? "" : boostObject).toLowerCase(Locale.ROOT);
			if (!isCaptureChainBoost(boostKey)) {
				return;
			}
			// Prefer the Counter streak; fall back to whatever chain value the event exposes.
			int chainValue = counterCaptureStreak(player);
			// The Counter streak is also 0 when Counter is not loaded or its lookup fails.
			if (chainValue <= 0) {
				chainValue = chainValue(event);
			}
			if (chainValue <= 0) {
				return;
			}
			// The lowercased boost key becomes the boost tag on any progress recorded.
			recordCatchChainMilestones(player, chainValue, boostKey);
		} catch (LinkageError exception) {
			MeltaToGuildsMod.LOGGER.debug("Failed to record guild Unchained progress.", exception);
		}
	}

	private static void onCounterRecord(Object event) {
		try {
			Object counterType = firstValue(event, "getCounterType", "counterType");
			if (!isCaptureCounterType(counterType)) {
				return;
			}
			Object manager = firstValue(event, "getManager", "manager");
			// The player id comes from the counter manager, as a UUID or as text UUID.fromString
			// accepts; a null manager gives null and ends the handler.
			UUID playerId = uuidValue(firstValue(manager, "getUuid", "uuid"));
			if (playerId == null) {
				return;
			}
			// Reads the streak for the event's own counter type instead of looking up the capture
			// type again.
			int chainValue = counterCaptureStreak(manager, counterType);
			if (chainValue <= 0) {
				return;
			}
			// Shares per-player chain state with the Unchained path, so a reading from either
			// source is compared with the last reading from both.
			recordCatchChainMilestones(playerId, chainValue, "counter_capture");
		} catch (LinkageError exception) {
			MeltaToGuildsMod.LOGGER.debug("Failed to record guild Counter progress.", exception);
		}
	}

	private static boolean isCaptureChainBoost(String boostKey) {
		// Substring test on an already lowercased key: any key containing capture, catch or shiny
		// counts.
		return boostKey.contains("capture") || boostKey.contains("catch") || boostKey.contains("shiny");
	}

	private static boolean isCaptureCounterType(Object counterType) {
		Object typeValue = firstValue(counterType, "getType", "type");
		// Without a type value, the counter type's own string form is used, so a type printing as
		// CAPTURE becomes capture and matches.
		String type = String.valueOf(typeValue == null ? counterType : typeValue).toLowerCase(Locale.ROOT);
		return "capture".equals(type) || type.contains("capture");
	}

	private static int chainValue(Object event) {
		// firstValue stops at the first non-null member, so if that member is not numeric the
		// lookup gives null even when a later name would have worked.
		Integer direct = intValue(event, "getChain", "chain", "getChainCount", "chainCount", "getCaptureChain", "captureChain",
				"getCatchChain", "catchChain", "getCounter", "counter", "getCount", "count", "getValue", "value", "getAmount", "amount");
		if (direct != null) {
			return direct;
		}
		// Then looks one level deeper inside each of these members; a missing member is null, and
		// intValue returns null for it.
		for (String name : new String[] { "getChainCounter", "chainCounter", "getCounter", "counter", "getContext", "context", "getBoost", "boost" }) {
			Object nested = firstValue(event, name);
			Integer nestedValue = intValue(nested, "getChain", "chain", "getChainCount", "chainCount", "getCaptureChain", "captureChain",
					"getCatchChain", "catchChain", "getCount", "count", "getValue", "value", "getAmount", "amount");
			if (nestedValue != null) {
				return nestedValue;
			}
		}
		// 0 means no chain was found; callers treat anything at or below 0 as nothing to record.
		return 0;
	}

	private static int counterCaptureStreak(class_3222 player) {
		if (!FabricLoader.getInstance().isModLoaded("cobbled_counter")) {
			return 0;
		}
		try {
			// The Kotlin extension function is called as a static method on PlayerExtensionKt, and
			// the CAPTURE type is read from the CounterTypes singleton INSTANCE.
			Class<?> playerExtensionClass = Class.forName("us.timinc.mc.cobblemon.counter.extension.PlayerExtensionKt");
			Object manager = playerExtensionClass.getMethod("getCounterManager", class_3222.class).invoke(null, player);
			Class<?> counterTypesClass = Class.forName("us.timinc.mc.cobblemon.counter.CounterMod$CounterTypes");
			Object counterTypes = counterTypesClass.getField("INSTANCE").get(null);
			Object captureType = counterTypesClass.getMethod("getCAPTURE").invoke(counterTypes);
			return counterCaptureStreak(manager, captureType);
		} catch (ReflectiveOperationException | LinkageError exception) {
			MeltaToGuildsMod.LOGGER.debug("Failed to read Counter capture streak for guild progress.", exception);
			return 0;
		}
	}

	private static int counterCaptureStreak(Object manager, Object captureType) {
		if (manager == null || captureType == null) {
			return 0;
		}
		try {
			// getMethod matches the exact parameter type, so the lookup uses the runtime class of
			// captureType; any reflective failure, or a count that is not a Number, gives 0.
			Object streak = manager.getClass().getMethod("getStreak", captureType.getClass()).invoke(manager, captureType);
			Object count = streak.getClass().getMethod("getCount").invoke(streak);
			return count instanceof Number number ? number.intValue() : 0;
		} catch (ReflectiveOperationException | LinkageError exception) {
			MeltaToGuildsMod.LOGGER.debug("Failed to read Counter capture streak value.", exception);
			return 0;
		}
	}

	private static void recordCatchChainMilestones(class_3222 player, int chainValue, String boostKey) {
		recordCatchChainMilestones(player.method_5667(), chainValue, boostKey);
	}

	// Awards 5 progress for every multiple of 5 the chain has passed since the last reading; a dropping chain starts over.
	private static synchronized void recordCatchChainMilestones(UUID playerId, int chainValue, String boostKey) {
		// Example: last value 7 and milestone 1, new chain 13 gives milestone 2 and records 5. A
		// drop to 4 then resets milestone to 0 and records nothing. A later 10 gives milestone 2
		// against 0, so it records 10.
		int previousValue = LAST_UNCHAINED_CHAIN_VALUE.getOrDefault(playerId, 0);
		int previousMilestone = LAST_UNCHAINED_CHAIN_MILESTONE.getOrDefault(playerId, 0);
		if (chainValue < previousValue) {
			previousMilestone = 0;
		}
		int milestone = Math.max(0, chainValue / 5);
		int crossed = milestone - previousMilestone;
		LAST_UNCHAINED_CHAIN_VALUE.put(playerId, chainValue);
		LAST_UNCHAINED_CHAIN_MILESTONE.put(playerId, milestone);
		if (crossed > 0) {
			GuildStore.recordMetric(playerId.toString(), "catch_chain_progress", crossed * 5L, Map.of("boost", boostKey));
		}
	}

	private static boolean isOre(class_2680 state) {
		// Null or air never counts.
		if (state == null || state.method_26215()) {
			return false;
		}
		String id = class_7923.field_41175.method_10221(state.method_26204()).toString();
		// Matches by registry id string in any namespace: ids ending in _ore or containing _ore_,
		// plus ancient_debris.
		return id.endsWith("_ore") || id.contains("_ore_") || id.endsWith(":ancient_debris");
	}

	private static boolean booleanMethod(Object target, String method) throws ReflectiveOperationException {
		Object value = method(target, method);
		return value instanceof Boolean bool && bool;
	}

	/**
	 * Unlike methodIfPresent, a missing method throws here, so onRaidEnd can log it; a null target
	 * gives null.
	 */
	private static Object method(Object target, String method) throws ReflectiveOperationException {
		if (target == null) {
			return null;
		}
		return target.getClass().getMethod(method).invoke(target);
	}

	// Returns the first non-null value from a no-arg method or field with one of the given names.
	private static Object firstValue(Object target, String... names) {
		if (target == null) {
			return null;
		}
		// For each name the method is tried before the field, and a member that yields null moves
		// on to the next name.
		for (String name : names) {
			Object value = methodIfPresent(target, name);
			if (value != null) {
				return value;
			}
			value = fieldIfPresent(target, name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	private static Integer intValue(Object target, String... names) {
		// The target itself is checked first, so a value that is already a number is returned as
		// is.
		Object direct = asInt(target);
		if (direct instanceof Integer value) {
			return value;
		}
		Object fallback = firstValue(target, names);
		Object parsed = asInt(fallback);
		return parsed instanceof Integer integer ? integer : null;
	}

	private static Object asInt(Object value) {
		if (value instanceof Number number) {
			// Other numeric types are narrowed by intValue, so 7.9 becomes 7; a string such as "
			// 12 " parses to 12.
			return number.intValue();
		}
		if (value instanceof String stringValue) {
			try {
				return Integer.parseInt(stringValue.trim());
			} catch (NumberFormatException ignored) {
				return null;
			}
		}
		return null;
	}

	private static UUID uuidValue(Object value) {
		if (value instanceof UUID uuid) {
			return uuid;
		}
		if (value == null) {
			return null;
		}
		try {
			// Any other object is parsed from its string form; text that is not a valid UUID gives
			// null.
			return UUID.fromString(String.valueOf(value));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static Object methodIfPresent(Object target, String methodName) {
		try {
			// getMethod with no parameter types finds only public no-arg methods, inherited ones
			// included; any lookup or invocation failure gives null.
			Method found = target.getClass().getMethod(methodName);
			if (found.getParameterCount() != 0) {
				return null;
			}
			return found.invoke(target);
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}

	private static Object fieldIfPresent(Object target, String fieldName) {
		// Walks up from the runtime class, so private fields declared in superclasses are found
		// too; if access is refused, the search moves on to the superclass.
		Class<?> current = target.getClass();
		while (current != null) {
			try {
				Field field = current.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (ReflectiveOperationException | SecurityException | InaccessibleObjectException ignored) {
				current = current.getSuperclass();
			}
		}
		return null;
	}
}
