package com.meltato.selllimits;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores per-player sell-limit usage for the current reset window.
 */
public final class SellLimitUsageStore {

	private static final Logger LOGGER = LoggerFactory.getLogger("meltato_sell_limits");
	private static final String FILE_NAME = "meltato_sell_limits_usage.json";
	// Unit marker; usage files recorded in another unit are discarded on load.
	private static final String USAGE_UNIT = "cobbledollars";
	// Pretty JSON keeps the usage file readable.
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	// Location of the usage file, set once the server has loaded.
	private static Path path;
	// Usage recorded in the current reset window.
	private static UsageFile usage = new UsageFile();

	private SellLimitUsageStore() {
	}

	/**
	 * Loads usage and clears it if the reset window has changed.
	 */
	public static synchronized void load(MinecraftServer server) {
		// Place the usage file inside the world's data directory.
		path = server.method_27050(class_5218.field_24188)
			.resolve("data")
			.resolve(FILE_NAME);

		try {
			Files.createDirectories(path.getParent());
			if (Files.exists(path)) {
				// Keep existing usage only if it was recorded in the same unit.
				UsageFile parsed = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), UsageFile.class);
				// Gson returns null for an empty file, and that case also starts fresh. A file
				// with no usageUnit field keeps the constructor default and is accepted.
				usage = parsed != null && USAGE_UNIT.equals(parsed.usageUnit) ? parsed : new UsageFile();
			} else {
				// First boot starts with empty usage.
				usage = new UsageFile();
			}

			// Reset immediately if the reset window has changed.
			ensureCurrentWindowLocked();
			// Saving unconditionally stamps the file with the current unit and window, even when
			// nothing rotated.
			saveLocked();
		} catch (IOException | JsonSyntaxException exception) {
			// If the JSON is unreadable, start cleanly rather than blocking every seller.
			usage = new UsageFile();
			// The fresh usage is not saved here, so the unreadable file stays on disk until the
			// next save overwrites it.
			ensureCurrentWindowLocked();
			LOGGER.warn("Failed to load sell limit usage; starting fresh for this server run.", exception);
		}
	}

	/**
	 * Persists the full usage cache.
	 */
	public static synchronized void save() {
		saveLocked();
	}

	/**
	 * Rotates usage when the active reset window changes.
	 */
	public static synchronized void ensureCurrentWindow() {
		// Skip if load has not yet set the world directory.
		if (path == null) {
			return;
		}
		// Save only when the window changed and usage was reset.
		if (ensureCurrentWindowLocked()) {
			saveLocked();
		}
	}

	/**
	 * Returns settled Cobbledollars used by one player for one sell-limit rule.
	 */
	public static synchronized BigInteger used(UUID playerId, String ruleId) {
		// Every read rotates first, so usage from an earlier window is never reported.
		ensureCurrentWindow();
		// A missing player entry means no usage has been recorded in this window.
		PlayerUsage player = usage.players.get(playerId.toString());
		if (player == null || player.rules == null) {
			return BigInteger.ZERO;
		}
		// Missing or invalid rule tallies count as zero rather than breaking selling.
		BigInteger used = player.rules.getOrDefault(ruleId, BigInteger.ZERO);
		return used == null || used.signum() < 0 ? BigInteger.ZERO : used;
	}

	/**
	 * Returns a defensive copy of a player's current rule usage map.
	 */
	public static synchronized Map<String, BigInteger> snapshot(UUID playerId) {
		ensureCurrentWindow();
		// Return a copy so callers can inspect usage without mutating the shared store.
		PlayerUsage player = usage.players.get(playerId.toString());
		if (player == null || player.rules == null) {
			return Map.of();
		}

		return new LinkedHashMap<>(player.rules);
	}

	/**
	 * Records Cobbledollars earned per rule in a sale.
	 */
	public static synchronized void recordSale(class_3222 player, Map<String, BigInteger> earnedByRule) {
		// Nothing to record for an empty sale.
		if (earnedByRule.isEmpty()) {
			return;
		}
		ensureCurrentWindow();
		// Create or refresh this player's entry in the usage store.
		PlayerUsage usageForPlayer = usage.players.computeIfAbsent(player.method_5667().toString(), key -> new PlayerUsage());
		// The stored name is overwritten on every sale, so it tracks the latest name seen.
		usageForPlayer.playerName = player.method_7334().getName();
		// An explicit JSON null for rules survives loading as a null field.
		if (usageForPlayer.rules == null) {
			usageForPlayer.rules = new LinkedHashMap<>();
		}
		for (Map.Entry<String, BigInteger> entry : earnedByRule.entrySet()) {
			BigInteger amount = entry.getValue() == null ? BigInteger.ZERO : entry.getValue();
			// Add each positive amount to the player's settled usage for that rule.
			if (amount.signum() > 0) {
				// Zero and negative amounts are skipped, so a sale never lowers a tally.
				usageForPlayer.rules.merge(entry.getKey(), amount, BigInteger::add);
			}
		}
		// Persist immediately so a restart cannot lose an already-settled sale.
		saveLocked();
	}

	/**
	 * Resets one player's usage, either for one rule or all rules.
	 */
	public static synchronized int resetPlayer(UUID playerId, String playerName, String ruleId) {
		ensureCurrentWindow();
		// Nothing to reset when the player has no entry in the current window.
		PlayerUsage player = usage.players.get(playerId.toString());
		if (player == null || player.rules == null) {
			return 0;
		}
		int removed;
		// Full reset wipes every settled rule tally for this player.
		if (ruleId == null) {
			// The return value counts rule tallies removed for this player, not players. It is 0
			// when nothing matched.
			removed = player.rules.size();
			player.rules.clear();
		} else {
			// Targeted reset only clears the requested sell-limit rule.
			removed = player.rules.remove(ruleId) == null ? 0 : 1;
		}
		// The name is refreshed and the file saved even when nothing was removed.
		player.playerName = playerName;
		saveLocked();
		return removed;
	}

	/**
	 * Resets one rule across every player, or all usage when no rule is given.
	 */
	public static synchronized int resetAll(String ruleId) {
		ensureCurrentWindow();
		int changed = 0;
		// Full-store reset when no sell-limit rule is specified.
		if (ruleId == null) {
			// A full reset counts players cleared, not rule tallies.
			changed = usage.players.size();
			usage.players.clear();
		} else {
			// Rule-specific reset clears that tally from every player who had it.
			for (PlayerUsage player : usage.players.values()) {
				if (player.rules != null && player.rules.remove(ruleId) != null) {
					// Each player is counted once, only if they actually held the rule.
					changed++;
				}
			}
		}
		saveLocked();
		return changed;
	}

	/**
	 * Returns the active window id.
	 */
	public static synchronized String windowId() {
		ensureCurrentWindow();
		return usage.windowId == null ? SellLimitConfig.currentWindowId() : usage.windowId;
	}

	/**
	 * Compares the loaded window id with the active config reset window.
	 */
	private static boolean ensureCurrentWindowLocked() {
		// Every usage file is stamped with the window it was recorded in.
		String currentWindow = SellLimitConfig.currentWindowId();
		// A loaded file may lack players. Every reader dereferences this map, so it must never
		// stay null.
		if (usage.players == null) {
			usage.players = new LinkedHashMap<>();
		}
		// A different window id means the stored usage belongs to an earlier period.
		if (!currentWindow.equals(usage.windowId)) {
			// A new window clears the prior period's tallies before new sales are counted.
			usage = new UsageFile();
			// This uses the id already compared above, so the stamp matches the check even if the
			// config window changes between calls.
			usage.windowId = currentWindow;
			// True tells callers the rotation still needs saving.
			return true;
		}

		return false;
	}

	/**
	 * Saves usage through a temporary file and atomic move when supported.
	 */
	private static void saveLocked() {
		// Avoid writing before load has determined the world-local path.
		if (path == null) {
			return;
		}

		try {
			Files.createDirectories(path.getParent());

			// Write through a temp file so the real file is not damaged by an interrupted save.
			Path temp = path.resolveSibling(path.getFileName() + ".tmp");
			Files.writeString(temp, GSON.toJson(usage) + System.lineSeparator(), StandardCharsets.UTF_8);
			try {
				// Prefer an atomic move to keep the usage data crash-safe.
				Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException exception) {
				// Fall back for filesystems that cannot perform atomic replacement.
				Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException exception) {
			// Log only; a failed save should not crash gameplay.
			LOGGER.warn("Failed to save sell limit usage.", exception);
		}
	}

	/**
	 * Root JSON document for the usage file.
	 */
	private static final class UsageFile {
		// Unit marker written into the JSON and checked on load.
		String usageUnit = USAGE_UNIT;
		// Reset window that this usage document currently represents.
		String windowId = SellLimitConfig.currentWindowId();
		// Player UUID to settled sell-limit usage tallies.
		Map<String, PlayerUsage> players = new LinkedHashMap<>();
	}

	/**
	 * Per-player usage grouped by sell-limit rule id.
	 */
	private static final class PlayerUsage {
		// Last known player name.
		String playerName = "";
		// Rule id to settled Cobbledollars earned in the current window.
		Map<String, BigInteger> rules = new HashMap<>();
	}
}
