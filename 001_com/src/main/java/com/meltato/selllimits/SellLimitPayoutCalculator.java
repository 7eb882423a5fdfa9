package com.meltato.selllimits;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Calculates how many items in a sold stack still pay before a sell-limit cap.
 */
public final class SellLimitPayoutCalculator {

	private SellLimitPayoutCalculator() {
	}

	/**
	 * Iterates one item at a time so caps apply per individual item, not per stack.
	 */
	public static StackSale cappedSale(
		int count,
		BigInteger unitPrice,
		BigInteger usedBeforeStack,
		BigInteger softCap,
		BigInteger hardCap,
		BigDecimal softMultiplier,
		boolean softCapsEnabled,
		boolean hardCapsEnabled
	) {
		// If both cap modes are disabled, this is a direct normal-price sale.
		if (!softCapsEnabled && !hardCapsEnabled) {
			// With no caps, usage is ignored and nothing is blocked. For example, 5 items at 20
			// pay 100.
			BigInteger payout = unitPrice.multiply(BigInteger.valueOf(count));
			return new StackSale(count, 0, payout, BigInteger.ZERO);
		}

		int sellCount = 0;
		BigInteger payout = BigInteger.ZERO;
		BigInteger discountedEarnings = BigInteger.ZERO;
		// A null usage counts as zero.
		BigInteger used = usedBeforeStack == null ? BigInteger.ZERO : usedBeforeStack;

		// Process one sellable item at a time. Stack size does not bypass caps.
		for (int i = 0; i < count; i++) {
			ItemPayout itemPayout = itemPayout(unitPrice, used, softCap, hardCap, softMultiplier, softCapsEnabled, hardCapsEnabled);

			// Stop when this item pays nothing, or when applying it would exceed a hard cap.
			if (itemPayout.payout().signum() <= 0 || (hardCapsEnabled && used.add(itemPayout.payout()).compareTo(hardCap) > 0)) {
				// A blocked item does not advance used, so every later item in the stack would get
				// the same result. Stopping early is equivalent to blocking them all.
				break;
			}

			sellCount++;
			payout = payout.add(itemPayout.payout());
			discountedEarnings = discountedEarnings.add(itemPayout.discountedEarnings());

			// Carry this item's usage into the next item so caps apply per individual item.
			used = used.add(itemPayout.payout());
		}

		// sellCount plus blockedCount always equals count.
		return new StackSale(sellCount, count - sellCount, payout, discountedEarnings);
	}

	private static ItemPayout itemPayout(
		BigInteger unitPrice,
		BigInteger used,
		BigInteger softCap,
		BigInteger hardCap,
		BigDecimal softMultiplier,
		boolean softCapsEnabled,
		boolean hardCapsEnabled
	) {
		// Once the hard cap is reached, the item pays nothing and does not sell.
		if (hardCapsEnabled && used.compareTo(hardCap) >= 0) {
			return new ItemPayout(BigInteger.ZERO, BigInteger.ZERO);
		}

		// Soft caps disabled means every allowed item pays its full configured price.
		if (!softCapsEnabled) {
			return new ItemPayout(unitPrice, BigInteger.ZERO);
		}

		// After the soft cap, every item pays only the configured multiplier.
		if (used.compareTo(softCap) >= 0) {
			BigInteger discounted = discountedPayout(unitPrice, softMultiplier);
			return new ItemPayout(discounted, discounted);
		}

		// Split a single item if it crosses from normal payout into soft-cap discount.
		BigInteger remainingFullPrice = softCap.subtract(used);
		if (unitPrice.compareTo(remainingFullPrice) <= 0) {
			return new ItemPayout(unitPrice, BigInteger.ZERO);
		}

		// Use the item's base value after the full-priced remainder, then discount the rest.
		BigInteger discountedBaseValue = unitPrice.subtract(remainingFullPrice);
		BigInteger discounted = discountedPayout(discountedBaseValue, softMultiplier);
		// Example: soft cap 100, used 90, price 30, multiplier 0.5. The full-price part is 10 and
		// the discounted part is 20 * 0.5 = 10, so the item pays 20, of which 10 is discounted.
		return new ItemPayout(remainingFullPrice.add(discounted), discounted);
	}

	private static BigInteger discountedPayout(BigInteger baseValue, BigDecimal multiplier) {
		if (baseValue == null || baseValue.signum() <= 0) {
			return BigInteger.ZERO;
		}

		// Fractions are truncated, so 15 * 0.5 pays 7. A null multiplier pays zero.
		return new BigDecimal(baseValue)
			.multiply(multiplier == null ? BigDecimal.ZERO : multiplier)
			.setScale(0, RoundingMode.DOWN)
			.toBigInteger();
	}

	private record ItemPayout(BigInteger payout, BigInteger discountedEarnings) {
	}

	public record StackSale(int sellCount, int blockedCount, BigInteger payout, BigInteger discountedEarnings) {
	}
}
