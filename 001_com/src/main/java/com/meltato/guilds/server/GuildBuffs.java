/*
 * Holds the fixed guild buff catalogue and applies it. A server tick hook runs every configured
 * number of ticks and gives each online guild member the status effects of their guild's active
 * buffs, but only buffs that are selectable and unlocked by level. The remaining methods list
 * buffs with per-guild flags, validate a choice and derive an XP factor from guild level.
 */
package com.meltato.guilds.server;

import java.util.List;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

public final class GuildBuffs {
    private static int tickCounter;

    private GuildBuffs() {
    }

    public static void tick(MinecraftServer server) {
        tickCounter++;
        // The refresh interval is used as a modulus, so GuildStore.buffEffectRefreshTicks() must
        // not be zero; with 20, the work happens on calls 20, 40, 60 and so on.
        if (tickCounter % GuildStore.buffEffectRefreshTicks() != 0) {
            return;
        }
        GuildStore.loadAll();
        for (class_3222 player : server.method_3760().method_14571()) {
            GuildStore.GuildRecord guild = GuildStore.guildFor(player.method_5667().toString());
            if (guild == null) {
                continue;
            }
            for (String buffId : GuildStore.activeBuffIds(guild)) {
                Buff buff = byId(buffId);
                // Unknown ids, passive XP buffs, buffs above the guild's level and entries without
                // an effect are skipped, so stale stored ids are simply ignored.
                if (buff == null || !buff.selectable || guild.level < buff.unlockLevel || buff.effect == null) {
                    continue;
                }
                player.method_6092(new class_1293(buff.effect, GuildStore.buffEffectDurationTicks(), 0, true, false, true));
            }
        }
    }

    /**
     * Copies every catalogue entry in unlock order, marking it unlocked when the guild level
     * reaches unlockLevel and active when its id is in the active list. A null guild counts as
     * level 0, and a level 8 guild sees four entries unlocked.
     */
    public static List<Buff> buffsFor(GuildStore.GuildRecord guild) {
        int level = guild == null ? 0 : guild.level;
        List<String> activeBuffs = GuildStore.activeBuffIds(guild);
        return ALL.stream()
                .map(buff -> buff.withState(level >= buff.unlockLevel, activeBuffs.contains(buff.id)))
                .toList();
    }

    public static Buff byId(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        for (Buff buff : ALL) {
            if (buff.id.equals(id)) {
                return buff;
            }
        }
        return null;
    }

    /**
     * True only for a non-null guild, a known id, a selectable buff and a guild level at or above
     * that buff's unlockLevel.
     */
    public static boolean canSelect(GuildStore.GuildRecord guild, String id) {
        Buff buff = byId(id);
        return guild != null && buff != null && buff.selectable && guild.level >= buff.unlockLevel;
    }

    public static double guildXpMultiplier(GuildStore.GuildRecord guild, String metric) {
        if (guild == null) {
            return 1.0D;
        }
        // The base bonus is 0.5% per level, capped at 10% from level 20. The raid and donation
        // bonuses depend on level alone, not on active buffs. Example: level 12 with
        // raid_completed gives 1.0 + 0.06 + 0.02 = 1.08, and level 25 with cobbledollars_donated
        // gives 1.0 + 0.10 + 0.05 = 1.15.
        double multiplier = 1.0D + Math.min(0.10D, guild.level * 0.005D);
        if (guild.level >= 10 && "raid_completed".equals(metric)) {
            multiplier += 0.02D;
        }
        if (guild.level >= 20 && "cobbledollars_donated".equals(metric)) {
            multiplier += 0.05D;
        }
        return multiplier;
    }

    /**
     * Ids are unique and entries ascend by unlockLevel. Only the selectable entries carry an
     * effect, and every entry starts with unlocked and active false.
     */
    private static final List<Buff> ALL = List.of(
            new Buff("guild_focus", "Guild Focus", "Goal XP rewards gain +0.5% per guild level, capped at +10%.", 2, false, null, false, false),
            new Buff("night_vision", "Night Scout", "Equipped passive: Night Vision for online guild members.", 4, true, class_1294.field_5925, false, false),
            new Buff("luck", "Good Fortune", "Equipped passive: Luck I for online guild members.", 6, true, class_1294.field_5926, false, false),
            new Buff("haste", "Miner Focus", "Equipped passive: Haste I for online guild members.", 8, true, class_1294.field_5917, false, false),
            new Buff("raid_coordination", "Raid Coordination", "Raid goal completions award +2% guild XP.", 10, false, null, false, false),
            new Buff("water_breathing", "Deep Diver", "Equipped passive: Water Breathing for online guild members.", 12, true, class_1294.field_5923, false, false),
            new Buff("speed", "Trail Pace", "Equipped passive: Speed I for online guild members.", 15, true, class_1294.field_5904, false, false),
            new Buff("donation_match", "Donation Match", "Donation goal completions award +5% guild XP.", 20, false, null, false, false)
    );

    public record Buff(
            String id,
            String title,
            String description,
            int unlockLevel,
            boolean selectable,
            class_6880<class_1291> effect,
            boolean unlocked,
            boolean active
    ) {
        /**
         * Builds a new record with the per-guild flags, leaving the shared ALL entries unchanged.
         */
        Buff withState(boolean unlocked, boolean active) {
            return new Buff(id, title, description, unlockLevel, selectable, effect, unlocked, active);
        }
    }
}
