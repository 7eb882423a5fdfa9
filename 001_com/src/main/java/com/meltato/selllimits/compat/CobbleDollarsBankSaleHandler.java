/*
 * Takes over a sale from the CobbleDollars bank menu when sell caps are on. It plans the sale
 * first and changes nothing until the plan is done. createPlan walks the bank container and prices
 * each stack through its bank offer. Items with no rule sell whole. Items under a rule go through
 * SellLimitPayoutCalculator, using stored usage plus what earlier slots of the same rule already
 * planned. applyPlan then shrinks the stacks, credits the payout, records usage, writes the audit
 * log, sends a snapshot and chat messages. handle returns false when caps are off, the menu is no
 * BankMenu, the bank is null, no capped item is present or anything throws; the warning log calls
 * this falling back to CobbleDollars sell behavior.
 */
package com.meltato.selllimits.compat;

import com.meltato.selllimits.SellLimitAuditLog;
import com.meltato.selllimits.SellLimitConfig;
import com.meltato.selllimits.SellLimitNetworking;
import com.meltato.selllimits.SellLimitPayoutCalculator;
import com.meltato.selllimits.SellLimitUsageStore;

import fr.harmex.cobbledollars.common.CobbleDollars;
import fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer;
import fr.harmex.cobbledollars.common.world.inventory.BankMenu;
import fr.harmex.cobbledollars.common.world.item.trading.shop.Bank;
import fr.harmex.cobbledollars.common.world.item.trading.shop.Offer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CobbleDollarsBankSaleHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("meltato_sell_limits");
    /**
     * Fixed US integer formatting, so 12500 always prints as "12,500" whatever the server locale.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getIntegerInstance(Locale.US);

    private CobbleDollarsBankSaleHandler() {
    }

    /**
     * Returns true only when this handler carried out the sale itself; on false nothing in the
     * container or balance has been changed by it.
     */
    public static boolean handle(class_3222 player) {
        if (!SellLimitConfig.capsEnabled() || !(player.field_7512 instanceof BankMenu bankMenu)) {
            return false;
        }

        // The player must also be a CobbleDollarsPlayer, since the payout is credited through that
        // interface.
        if (!(player instanceof CobbleDollarsPlayer moneyPlayer)) {
            return false;
        }
        try {
            Bank bank = CobbleDollars.INSTANCE.getBankConfig().getBank();
            if (bank == null) {
                return false;
            }

            boolean softCapsEnabled = SellLimitConfig.softCapsEnabled();
            boolean hardCapsEnabled = SellLimitConfig.hardCapsEnabled();
            SalePlan plan = createPlan(player, bankMenu, bank, softCapsEnabled, hardCapsEnabled);
            // Without a capped item the whole plan is thrown away, uncapped entries included, and
            // CobbleDollars sells the items itself.
            if (!plan.cappedItemPresent) {
                return false;
            }

            applyPlan(player, moneyPlayer, bankMenu, plan);
            return true;
        } catch (Throwable error) {
            LOGGER.warn("Sell limit handler failed for {}; falling back to CobbleDollars sell behavior.", player.method_7334().getName(), error);
            return false;
        }
    }

    /**
     * Only reads the container and the usage store; every result goes into the returned SalePlan,
     * whose maps fill in slot order.
     */
    private static SalePlan createPlan(class_3222 player, BankMenu bankMenu, Bank bank, boolean softCapsEnabled, boolean hardCapsEnabled) {
        class_1277 container = bankMenu.getBankContainer();
        SalePlan plan = new SalePlan();
        Map<String, BigInteger> plannedRuleEarnings = new LinkedHashMap<>();

        for (int slot = 0; slot < container.method_5439(); slot++) {
            class_1799 stack = container.method_5438(slot);
            if (stack.method_7960()) {
                continue;
            }

            Offer offer = bank.get(stack.method_7972());
            // Stacks with no offer or a price of zero or less are neither sold nor blocked and
            // stay in their slot.
            if (offer == null || offer.getPrice() == null || offer.getPrice().signum() <= 0) {
                continue;
            }

            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            SellLimitConfig.Rule rule = SellLimitConfig.ruleForItem(itemId);
            int available = stack.method_7947();
            if (rule == null) {
                // With no rule the whole stack sells at full price with nothing blocked, e.g.
                // price 50 × 64 items = 3200.
                BigInteger payout = offer.getPrice().multiply(BigInteger.valueOf(available));
                plan.sales.add(new SlotSale(slot, available, 0, payout));
                plan.totalPayout = plan.totalPayout.add(payout);
                plan.soldItems.merge(itemId, available, Integer::sum);
                continue;
            }

            plan.cappedItemPresent = true;
            // Adding plannedRuleEarnings makes several stacks of one rule share one cap in a
            // single sale; otherwise each would be checked against the same stored usage. Example:
            // stored 800 plus 150 planned from an earlier slot means this stack starts at 950.
            BigInteger usageBeforeThisStack = SellLimitUsageStore.used(player.method_5667(), rule.id)
                .add(plannedRuleEarnings.getOrDefault(rule.id, BigInteger.ZERO));
            SellLimitPayoutCalculator.StackSale stackSale = SellLimitPayoutCalculator.cappedSale(
                available,
                offer.getPrice(),
                usageBeforeThisStack,
                rule.softCapCobbledollars,
                rule.hardCapCobbledollars,
                rule.softMultiplier,
                softCapsEnabled,
                hardCapsEnabled
            );

            // Every capped slot gets an entry, even with sellCount 0; applyPlan skips those.
            plan.sales.add(new SlotSale(slot, stackSale.sellCount(), stackSale.blockedCount(), stackSale.payout()));
            plan.totalPayout = plan.totalPayout.add(stackSale.payout());
            if (stackSale.sellCount() > 0) {
                plannedRuleEarnings.merge(rule.id, stackSale.payout(), BigInteger::add);
                plan.earnedByRule.merge(rule.id, stackSale.payout(), BigInteger::add);
                plan.soldItems.merge(itemId, stackSale.sellCount(), Integer::sum);
            }
            // Any positive discounted amount triggers the soft-cap message for that rule.
            if (stackSale.discountedEarnings().signum() > 0) {
                plan.discountedByRule.merge(rule.id, stackSale.discountedEarnings(), BigInteger::add);
            }
            // Blocked counts are only reported while hard caps are on.
            if (hardCapsEnabled && stackSale.blockedCount() > 0) {
                plan.blockedByRule.merge(rule.id, stackSale.blockedCount(), Integer::sum);
            }
        }

        return plan;
    }

    /**
     * Steps run in a fixed order: stacks, container, balance, usage store, audit log, snapshot,
     * menu, messages. recordSale comes before sendSnapshot and sendMessages, so both show the
     * usage after the sale.
     */
    private static void applyPlan(class_3222 player, CobbleDollarsPlayer moneyPlayer, BankMenu bankMenu, SalePlan plan) {
        class_1277 container = bankMenu.getBankContainer();
        for (SlotSale sale : plan.sales) {
            if (sale.sellCount() <= 0) {
                continue;
            }

            class_1799 stack = container.method_5438(sale.slot());
            if (stack.method_7960()) {
                continue;
            }

            // Removes at most what the slot still holds, so the count never goes below zero.
            stack.method_7934(Math.min(sale.sellCount(), stack.method_7947()));
            if (stack.method_7960()) {
                // An emptied slot is set to class_1799.field_8037 and not left holding the empty
                // stack.
                container.method_5447(sale.slot(), class_1799.field_8037);
            } else {
                container.method_5447(sale.slot(), stack);
            }
        }

        container.method_5431();
        if (plan.totalPayout.signum() > 0) {
            // The payout is added to the current balance as a BigInteger, so large sums don't
            // overflow.
            moneyPlayer.cobbleDollars$setCobbleDollars(moneyPlayer.cobbleDollars$getCobbleDollars().add(plan.totalPayout));
        }

        // Only capped earnings are recorded, so items without a rule never count toward a daily
        // limit.
        SellLimitUsageStore.recordSale(player, plan.earnedByRule);
        SellLimitAuditLog.append(player, plan.soldItems, plan.earnedByRule, plan.discountedByRule, plan.blockedByRule, plan.totalPayout);
        SellLimitNetworking.sendSnapshot(player);
        bankMenu.method_7623();
        sendMessages(player, plan);

        LOGGER.info(
            "CobbleDollars bank sale limited for {}: sold={}, earnedByRule={}, blocked={}, payout={}",
            player.method_7334().getName(),
            plan.soldItems,
            plan.earnedByRule,
            plan.blockedByRule,
            plan.totalPayout
        );
    }

    /**
     * Sends up to three lines: a soft-cap notice, a hard-cap notice, then either the sale total
     * or, if nothing paid but items were blocked, a nothing-sold notice.
     */
    private static void sendMessages(class_3222 player, SalePlan plan) {
        if (!plan.discountedByRule.isEmpty()) {
            player.method_43496(class_2561.method_43470(discountMessage(plan.discountedByRule)).method_27692(class_124.field_1065));
        }
        if (!plan.blockedByRule.isEmpty()) {
            player.method_43496(class_2561.method_43470(blockedMessage(plan.blockedByRule)).method_27692(class_124.field_1061));
        }
        if (plan.totalPayout.signum() > 0) {
            player.method_43496(
                class_2561.method_43470("Sold bank items for " + NUMBER_FORMAT.format(plan.totalPayout) + " CobbleDollars. " + usageSummary(player, plan.earnedByRule))
                    .method_27692(class_124.field_1060)
            );
        } else if (!plan.blockedByRule.isEmpty()) {
            // With no payout, the usage summary lists the blocked rules, since earnedByRule has no
            // entries.
            player.method_43496(
                class_2561.method_43470("No capped bank items could be sold today. " + usageSummary(player, plan.blockedByRule))
                    .method_27692(class_124.field_1054)
            );
        }
    }

    /**
     * Rules that SellLimitConfig.rule no longer finds are skipped, so the text can come out
     * shorter or empty.
     */
    private static String discountMessage(Map<String, BigInteger> discountedByRule) {
        List<String> parts = new ArrayList<>();
        for (String ruleId : discountedByRule.keySet()) {
            SellLimitConfig.Rule rule = SellLimitConfig.rule(ruleId);
            if (rule != null) {
                parts.add(rule.displayName + " are past the " + NUMBER_FORMAT.format(rule.softCapCobbledollars) + " CobbleDollar soft cap and now pay at " + percent(rule.softMultiplier) + ".");
            }
        }
        return String.join(" ", parts);
    }

    private static String blockedMessage(Map<String, Integer> blockedByRule) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : blockedByRule.entrySet()) {
            SellLimitConfig.Rule rule = SellLimitConfig.rule(entry.getKey());
            if (rule != null) {
                parts.add(rule.displayName + " reached the daily " + NUMBER_FORMAT.format(rule.hardCapCobbledollars) + " CobbleDollar hard cap; " + NUMBER_FORMAT.format(entry.getValue()) + " item(s) stayed in the bank.");
            }
        }
        return String.join(" ", parts);
    }

    /**
     * Accepts both earnedByRule and blockedByRule as Map<?, ?>; only the keys are used, as rule
     * ids.
     */
    private static String usageSummary(class_3222 player, Map<?, ?> changedRules) {
        if (changedRules.isEmpty()) {
            return "";
        }

        List<String> parts = new ArrayList<>();
        for (Object key : changedRules.keySet()) {
            String ruleId = String.valueOf(key);
            SellLimitConfig.Rule rule = SellLimitConfig.rule(ruleId);
            if (rule != null) {
                parts.add(rule.displayName + " " + usageText(player, ruleId, rule));
            }
        }

        // Gives, for example, "Daily limits: <displayName> 950/2,000 CobbleDollars." or an empty
        // string when no rule resolves.
        return parts.isEmpty() ? "" : "Daily limits: " + String.join(", ", parts) + ".";
    }

    /**
     * Reads usage after recordSale, so it shows the new total; the hard-cap format takes
     * precedence over the soft-cap one.
     */
    private static String usageText(class_3222 player, String ruleId, SellLimitConfig.Rule rule) {
        String used = NUMBER_FORMAT.format(SellLimitUsageStore.used(player.method_5667(), ruleId));
        if (SellLimitConfig.hardCapsEnabled()) {
            return used + "/" + NUMBER_FORMAT.format(rule.hardCapCobbledollars) + " CobbleDollars";
        }
        if (SellLimitConfig.softCapsEnabled()) {
            return used + " CobbleDollars, soft cap " + NUMBER_FORMAT.format(rule.softCapCobbledollars) + " CobbleDollars";
        }
        return used + " CobbleDollars";
    }

    private static String percent(BigDecimal multiplier) {
        // Example: 0.5 × 100 = 50.0, strip gives 5E+1, plain text gives "50", so "50%"; 0.25 gives
        // "25%".
        return multiplier.multiply(BigDecimal.valueOf(100L)).stripTrailingZeros().toPlainString() + "%";
    }

    /**
     * sellCount is removed from the slot; blockedCount only feeds the hard-cap report.
     */
    private record SlotSale(int slot, int sellCount, int blockedCount, BigInteger payout) {
    }

    private static final class SalePlan {
        /**
         * Set by any slot under a rule, even one that sells nothing, so a fully blocked sale is
         * still handled here.
         */
        private boolean cappedItemPresent;
        private final List<SlotSale> sales = new ArrayList<>();
        private final Map<String, BigInteger> earnedByRule = new LinkedHashMap<>();
        private final Map<String, BigInteger> discountedByRule = new LinkedHashMap<>();
        private final Map<String, Integer> blockedByRule = new LinkedHashMap<>();
        private final Map<String, Integer> soldItems = new LinkedHashMap<>();
        private BigInteger totalPayout = BigInteger.ZERO;
    }
}
