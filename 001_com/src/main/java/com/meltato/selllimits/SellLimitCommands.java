/*
 * Builds the admin "selllimits" command subtree under a root passed in, with reload, status, reset
 * and resetall branches. Handlers read rules from SellLimitConfig and usage from
 * SellLimitUsageStore. After a reset they resend usage snapshots through SellLimitNetworking so
 * clients see the new numbers. Each handler returns 1 on success and 0 when the rule argument is
 * rejected.
 */
package com.meltato.selllimits;

import com.meltato.command.MeltaToPermissions;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class SellLimitCommands {
    /**
     * US integer grouping puts commas in large amounts, so 8192 prints as "8,192".
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getIntegerInstance(Locale.US);
    /**
     * Rule ids are read when suggestions are requested, so rules added by a reload show up without
     * re-registering the command.
     */
    private static final SuggestionProvider<class_2168> RULE_SUGGESTIONS =
            (context, builder) -> class_2172.method_9265(SellLimitConfig.ruleIds(), builder);

    private SellLimitCommands() {
    }

    public static void registerMeltaTo(LiteralArgumentBuilder<class_2168> root) {
        // The requirement sits on the "selllimits" literal, so it gates every subcommand below it.
        var sellLimits = class_2170.method_9247("selllimits")
                .requires(MeltaToPermissions.require("meltato.selllimits.admin", 2));

        sellLimits.then(class_2170.method_9247("reload")
                .executes(context -> reload(context.getSource())));

        sellLimits.then(class_2170.method_9247("status")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(context -> status(context.getSource(), class_2186.method_9315(context, "player")))));

        // Without the rule argument, null is passed through to mean every rule.
        sellLimits.then(class_2170.method_9247("reset")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(context -> resetPlayer(
                                context.getSource(),
                                class_2186.method_9315(context, "player"),
                                null))
                        .then(class_2170.method_9244("rule", StringArgumentType.word())
                                .suggests(RULE_SUGGESTIONS)
                                .executes(context -> resetPlayer(
                                        context.getSource(),
                                        class_2186.method_9315(context, "player"),
                                        StringArgumentType.getString(context, "rule"))))));

        sellLimits.then(class_2170.method_9247("resetall")
                .executes(context -> resetAll(context.getSource(), null))
                .then(class_2170.method_9244("rule", StringArgumentType.word())
                        .suggests(RULE_SUGGESTIONS)
                        .executes(context -> resetAll(context.getSource(), StringArgumentType.getString(context, "rule")))));

        root.then(sellLimits);
    }

    private static int reload(class_2168 source) {
        MeltaToSellLimitsMod.reload();
        // The true flag relays the feedback to other operators as well; status passes false, so
        // only the sender sees it.
        source.method_9226(() -> class_2561.method_43470("Reloaded MeltaTo sell limits.").method_27692(class_124.field_1060), true);
        return 1;
    }

    private static int status(class_2168 source, class_3222 player) {
        // Rules with no entry in the snapshot are shown as zero usage.
        Map<String, BigInteger> usage = SellLimitUsageStore.snapshot(player.method_5667());
        StringBuilder message = new StringBuilder();
        message.append("Sell limits for ")
                .append(player.method_7334().getName())
                .append(" (")
                .append(SellLimitUsageStore.windowId())
                .append("): ")
                .append(configSummary())
                .append(". Usage: ");

        boolean first = true;
        for (SellLimitConfig.Rule rule : SellLimitConfig.rules()) {
            // The first flag puts ", " only between entries, never before the first.
            if (!first) {
                message.append(", ");
            }
            BigInteger used = usage.getOrDefault(rule.id, BigInteger.ZERO);
            message.append(rule.displayName).append(" ").append(ruleUsage(rule, used));
            first = false;
        }

        source.method_9226(() -> class_2561.method_43470(message.toString()).method_27692(class_124.field_1054), false);
        return 1;
    }

    private static String configSummary() {
        if (!SellLimitConfig.enabled()) {
            return "feature disabled";
        }
        // The enabled check comes first, so a disabled feature reports "feature disabled" even
        // when caps are switched on.
        if (!SellLimitConfig.softCapsEnabled() && !SellLimitConfig.hardCapsEnabled()) {
            return "caps disabled";
        }
        return "soft caps " + state(SellLimitConfig.softCapsEnabled())
                + ", hard caps " + state(SellLimitConfig.hardCapsEnabled());
    }

    private static String state(boolean enabled) {
        return enabled ? "enabled" : "disabled";
    }

    /**
     * Hard caps take precedence in the display: with hard caps on, 1500 used against a hard cap of
     * 8192 shows "1,500/8,192 CobbleDollars", whether or not soft caps are also on.
     */
    private static String ruleUsage(SellLimitConfig.Rule rule, BigInteger used) {
        String formattedUsed = NUMBER_FORMAT.format(used);
        if (SellLimitConfig.hardCapsEnabled()) {
            return formattedUsed + "/" + NUMBER_FORMAT.format(rule.hardCapCobbledollars) + " CobbleDollars";
        }
        if (SellLimitConfig.softCapsEnabled()) {
            return formattedUsed + " CobbleDollars, soft cap " + NUMBER_FORMAT.format(rule.softCapCobbledollars) + " CobbleDollars";
        }
        return formattedUsed + " CobbleDollars";
    }

    private static int resetPlayer(class_2168 source, class_3222 player, String ruleId) {
        // An unknown rule is rejected before the store is touched, so nothing is reset.
        if (!validRule(source, ruleId)) {
            return 0;
        }
        int changed = SellLimitUsageStore.resetPlayer(player.method_5667(), player.method_7334().getName(), ruleId);
        // The snapshot is resent so that player's client reflects the reset. The count is then
        // pluralised, giving "1 entry" but "0 entries".
        SellLimitNetworking.sendSnapshot(player);
        String scope = ruleId == null ? "all sell limits" : "sell limit " + ruleId;
        source.method_9226(() -> class_2561.method_43470("Reset " + scope + " for " + player.method_7334().getName() + " ("
                + changed + " entr" + (changed == 1 ? "y" : "ies") + ").").method_27692(class_124.field_1060), true);
        return 1;
    }

    private static int resetAll(class_2168 source, String ruleId) {
        if (!validRule(source, ruleId)) {
            return 0;
        }
        int changed = SellLimitUsageStore.resetAll(ruleId);
        // Every player in the server's player list gets a fresh snapshot, since a server-wide
        // reset may have changed any of them.
        for (class_3222 player : source.method_9211().method_3760().method_14571()) {
            SellLimitNetworking.sendSnapshot(player);
        }
        String scope = ruleId == null ? "all sell limits" : "sell limit " + ruleId;
        source.method_9226(() -> class_2561.method_43470("Reset " + scope + " for " + changed + " player"
                + (changed == 1 ? "" : "s") + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    private static boolean validRule(class_2168 source, String ruleId) {
        // Null means all rules and is always accepted. Otherwise the id must match a configured id
        // exactly, and ids are lowercased when loaded, so "Berries" is rejected while "berries" is
        // accepted.
        if (ruleId == null || SellLimitConfig.rule(ruleId) != null) {
            return true;
        }
        source.method_9213(class_2561.method_43470("Unknown sell limit rule: " + ruleId));
        return false;
    }
}
