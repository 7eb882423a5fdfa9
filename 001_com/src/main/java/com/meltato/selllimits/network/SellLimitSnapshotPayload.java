/*
 * Builds and serializes a per-player snapshot of sell-limit rules and how much the player has used
 * against each. forPlayer combines the configured rules and global switches from SellLimitConfig
 * with that player's usage map and the current window id from SellLimitUsageStore. The result
 * becomes one record holding a list of RulePayload entries. encode and decode walk the same field
 * order: three flags, the window id, then a count followed by that many rules. Each rule handles
 * its own fields in write and read, so both sides must change together whenever a field is added
 * or reordered.
 */
package com.meltato.selllimits.network;

import com.meltato.selllimits.SellLimitConfig;
import com.meltato.selllimits.SellLimitUsageStore;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SellLimitSnapshotPayload(
    boolean enabled,
    boolean softCapsEnabled,
    boolean hardCapsEnabled,
    String windowId,
    List<RulePayload> rules
) implements class_8710 {
    /**
     * The channel id is meltato_sell_limits:snapshot, which must match on sender and receiver.
     */
    public static final class_8710.class_9154<SellLimitSnapshotPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("meltato_sell_limits", "snapshot")
    );
    public static final class_9139<class_9129, SellLimitSnapshotPayload> CODEC = class_9139.method_56437(
        SellLimitSnapshotPayload::encode,
        SellLimitSnapshotPayload::decode
    );

    public static SellLimitSnapshotPayload forPlayer(class_3222 player) {
        // Usage is keyed by rule id for this player's UUID. A rule with no entry gets
        // BigInteger.ZERO below, so a player who has sold nothing still gets one entry per
        // configured rule.
        Map<String, BigInteger> usage = SellLimitUsageStore.snapshot(player.method_5667());
        List<RulePayload> rules = new ArrayList<>();
        // Rules keep the order SellLimitConfig.rules() returns, and each one becomes exactly one
        // RulePayload.
        for (SellLimitConfig.Rule rule : SellLimitConfig.rules()) {
            rules.add(new RulePayload(
                rule.id,
                rule.displayName,
                rule.items,
                rule.softCapCobbledollars,
                rule.hardCapCobbledollars,
                rule.softMultiplier,
                usage.getOrDefault(rule.id, BigInteger.ZERO)
            ));
        }
        return new SellLimitSnapshotPayload(
            SellLimitConfig.enabled(),
            SellLimitConfig.softCapsEnabled(),
            SellLimitConfig.hardCapsEnabled(),
            SellLimitUsageStore.windowId(),
            rules
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * The write order here is the contract that decode reads back. Swapping any two writes would
     * make the receiver misread every later field.
     */
    private static void encode(class_9129 buffer, SellLimitSnapshotPayload payload) {
        buffer.method_52964(payload.enabled());
        buffer.method_52964(payload.softCapsEnabled());
        buffer.method_52964(payload.hardCapsEnabled());
        // The window id is capped at 64 characters, the same limit decode passes when reading it.
        buffer.method_10788(payload.windowId(), 64);
        // The rule count is written before the rules so decode knows how many RulePayload.read
        // calls to make.
        buffer.method_10804(payload.rules().size());
        for (RulePayload rule : payload.rules()) {
            rule.write(buffer);
        }
    }

    private static SellLimitSnapshotPayload decode(class_9129 buffer) {
        boolean enabled = buffer.readBoolean();
        boolean softCapsEnabled = buffer.readBoolean();
        boolean hardCapsEnabled = buffer.readBoolean();
        String windowId = buffer.method_10800(64);
        int count = buffer.method_10816();
        // The list is presized from the received count; an empty snapshot sends a count of 0 and
        // yields an empty rule list.
        List<RulePayload> rules = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            rules.add(RulePayload.read(buffer));
        }
        return new SellLimitSnapshotPayload(enabled, softCapsEnabled, hardCapsEnabled, windowId, rules);
    }

    /**
     * Caps and usage are BigInteger and the multiplier is BigDecimal. All of them travel as text
     * rather than fixed-width numbers, so no precision is lost in transit.
     */
    public record RulePayload(
        String id,
        String displayName,
        List<String> items,
        BigInteger softCapCobbledollars,
        BigInteger hardCapCobbledollars,
        BigDecimal softMultiplier,
        BigInteger usedCobbledollars
    ) {
        /**
         * Fields are written in declaration order, and the item list is prefixed with its size.
         * read must consume them in exactly this order with the same length caps.
         */
        private void write(class_9129 buffer) {
            buffer.method_10788(id(), 64);
            buffer.method_10788(displayName(), 128);
            buffer.method_10804(items().size());
            for (String item : items()) {
                buffer.method_10788(item, 128);
            }
            writeBigInteger(buffer, softCapCobbledollars());
            writeBigInteger(buffer, hardCapCobbledollars());
            // toPlainString avoids exponent notation, so a multiplier such as 1.5 goes out as
            // "1.5" and read parses it back with new BigDecimal.
            buffer.method_10788(softMultiplier().toPlainString(), 64);
            writeBigInteger(buffer, usedCobbledollars());
        }

        private static RulePayload read(class_9129 buffer) {
            String id = buffer.method_10800(64);
            String displayName = buffer.method_10800(128);
            int itemCount = buffer.method_10816();
            List<String> items = new ArrayList<>(itemCount);
            for (int i = 0; i < itemCount; i++) {
                items.add(buffer.method_10800(128));
            }
            // Java evaluates constructor arguments left to right, so the three readBigInteger
            // calls and the decimal parse consume the stream in the order write produced them.
            return new RulePayload(
                id,
                displayName,
                items,
                readBigInteger(buffer),
                readBigInteger(buffer),
                new BigDecimal(buffer.method_10800(64)),
                readBigInteger(buffer)
            );
        }

        private static void writeBigInteger(class_9129 buffer, BigInteger value) {
            // A null amount is sent as "0", so the receiver always gets a parseable number; the
            // decimal text is limited to 128 characters.
            buffer.method_10788((value == null ? BigInteger.ZERO : value).toString(), 128);
        }

        private static BigInteger readBigInteger(class_9129 buffer) {
            // new BigInteger throws NumberFormatException if the received text is not a decimal
            // integer.
            return new BigInteger(buffer.method_10800(128));
        }
    }
}
