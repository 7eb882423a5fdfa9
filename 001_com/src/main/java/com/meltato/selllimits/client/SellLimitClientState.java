package com.meltato.selllimits.client;

import com.meltato.selllimits.network.SellLimitSnapshotPayload;

import java.util.HashMap;
import java.util.Map;

/**
 * Client cache for server-authoritative sell-limit snapshots.
 */
public final class SellLimitClientState {

	// Volatile so readers on any thread see the latest snapshot.
	private static volatile SellLimitSnapshotPayload snapshot;
	// Pre-indexed item lookup avoids scanning every rule for each bank slot.
	private static volatile Map<String, SellLimitSnapshotPayload.RulePayload> rulesByItem = Map.of();

	private SellLimitClientState() {
	}

	/**
	 * Stores the latest server snapshot and rebuilds the item lookup.
	 */
	public static void update(SellLimitSnapshotPayload payload) {
		snapshot = payload;
		// Build a fresh item-to-rule map because the previous one may now be stale.
		Map<String, SellLimitSnapshotPayload.RulePayload> byItem = new HashMap<>();
		// A missing snapshot leaves the item lookup empty.
		if (payload != null) {
			// A null payload clears the lookup, so every item is treated as unlimited.
			for (SellLimitSnapshotPayload.RulePayload rule : payload.rules()) {
				for (String item : rule.items()) {
					// When an item appears in several rules, the last rule in payload order wins.
					byItem.put(item, rule);
				}
			}
		}

		// Swap in an immutable item lookup so queries see one complete generation.
		rulesByItem = Map.copyOf(byItem);
	}

	/**
	 * Returns the latest server-authoritative sell-limit snapshot.
	 */
	public static SellLimitSnapshotPayload snapshot() {
		return snapshot;
	}

	/**
	 * Returns the sell-limit rule that claims the supplied item id.
	 */
	public static SellLimitSnapshotPayload.RulePayload ruleForItem(String itemId) {
		// Null means no rule covers the item, so it sells at its normal price.
		return rulesByItem.get(itemId);
	}
}
