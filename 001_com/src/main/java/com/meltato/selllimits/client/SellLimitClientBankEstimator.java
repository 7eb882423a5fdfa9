package com.meltato.selllimits.client;

import com.meltato.selllimits.SellLimitPayoutCalculator;
import com.meltato.selllimits.network.SellLimitSnapshotPayload;

import fr.harmex.cobbledollars.common.client.config.ClientShopConfig;
import fr.harmex.cobbledollars.common.client.gui.screen.BankScreen;
import fr.harmex.cobbledollars.common.world.inventory.BankMenu;
import fr.harmex.cobbledollars.common.world.item.trading.shop.Bank;
import fr.harmex.cobbledollars.common.world.item.trading.shop.Offer;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Client-side estimate for the bank screen's displayed sell value.
 */
public final class SellLimitClientBankEstimator {

	private SellLimitClientBankEstimator() {
	}

	/**
	 * Writes the capped estimate into the bank screen when caps are active.
	 */
	public static void applyLimitedPrice(BankScreen screen) {
		// A null estimate leaves the screen's own price in place.
		BigInteger estimate = estimate(screen);
		if (estimate != null) {
			// Only the displayed price changes; the sale itself still happens server-side.
			screen.setSellPrice(estimate);
		}
	}

	private static BigInteger estimate(BankScreen screen) {
		// Cap data comes from the server snapshot, prices from the local Cobbledollars bank.
		SellLimitSnapshotPayload snapshot = SellLimitClientState.snapshot();
		// Estimation runs only when caps could change prices. Otherwise the bank's own price
		// already matches.
		if (snapshot == null || !snapshot.enabled() || (!snapshot.softCapsEnabled() && !snapshot.hardCapsEnabled())) {
			return null;
		}

		Bank bank = ClientShopConfig.INSTANCE.getBank();
		if (bank == null) {
			return null;
		}

		BankMenu menu = screen.method_17577();
		class_1277 container = menu.getBankContainer();
		// The client cannot change server state; it only previews this hypothetical sale.
		Map<String, BigInteger> plannedRuleEarnings = new LinkedHashMap<>();
		BigInteger total = BigInteger.ZERO;
		// Walk the same bank slots the player is about to sell.
		for (int slot = 0; slot < container.method_5439(); slot++) {
			class_1799 stack = container.method_5438(slot);
			if (stack.method_7960()) {
				continue;
			}

			// Estimate only items the active Cobbledollars configuration would buy.
			Offer offer = bank.get(stack.method_7972());
			if (offer == null || offer.getPrice() == null || offer.getPrice().signum() <= 0) {
				continue;
			}

			// Look up the sell-limit rule that covers this item.
			String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
			SellLimitSnapshotPayload.RulePayload rule = SellLimitClientState.ruleForItem(itemId);
			if (rule == null) {
				// Non-limited items use their normal local offer price.
				total = total.add(offer.getPrice().multiply(BigInteger.valueOf(stack.method_7947())));
				continue;
			}

			// Earnings planned by earlier slots for the same rule stack on the server's usage. For
			// example, used 80 plus 15 planned earlier gives 95.
			BigInteger usedBeforeStack = rule.usedCobbledollars().add(plannedRuleEarnings.getOrDefault(rule.id(), BigInteger.ZERO));
			SellLimitPayoutCalculator.StackSale sale = SellLimitPayoutCalculator.cappedSale(
				stack.method_7947(),
				offer.getPrice(),
				usedBeforeStack,
				rule.softCapCobbledollars(),
				rule.hardCapCobbledollars(),
				rule.softMultiplier(),
				snapshot.softCapsEnabled(),
				snapshot.hardCapsEnabled()
			);

			// Add capped value and record progress so later slots preview consecutive stacks.
			total = total.add(sale.payout());
			if (sale.payout().signum() > 0) {
				// Only payout is carried forward, matching how the calculator advances usage per
				// item.
				plannedRuleEarnings.merge(rule.id(), sale.payout(), BigInteger::add);
			}
		}

		// With nothing sellable this is zero, not null, so the displayed price becomes 0.
		return total;
	}
}
