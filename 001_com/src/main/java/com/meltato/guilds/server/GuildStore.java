/*
 * Keeps guild records, settings, goal templates and goal progress as static state under the class
 * lock, read lazily from four JSON files in the guilds config directory. Every public command
 * (create, invite, accept, leave, kick, promote, demote, disband, buff toggling, donation, admin
 * XP and level) calls loadAll first, checks the actor through guildFor, canManage or isOwner,
 * changes the records and calls saveAll after a successful change. Activity reports enter through
 * recordMetric, which creates the current daily, weekly and monthly goal sets on demand, advances
 * the player's guild toward each matching goal and levels the guild through addXp. normalizeAll
 * repairs loaded data and keeps stored goals in step with the templates.
 */
package com.meltato.guilds.server;

import com.meltato.config.MeltaToConfigPaths;
import com.meltato.guilds.MeltaToGuildsMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_3222;

public final class GuildStore {

    /**
     * Both names are handed to MeltaToConfigPaths.featureDir in configDir to resolve the directory
     * that holds the four files.
     */
    private static final String CONFIG_FEATURE = "guilds";
    private static final String LEGACY_CONFIG_SUBDIR = "meltato_guilds";

    /**
     * saveAll writes all four files together; loading reads them in the order guilds, goals,
     * settings, progress.
     */
    private static final String GUILDS_FILE = "guilds.json";
    private static final String SETTINGS_FILE = "settings.json";
    private static final String GOALS_FILE = "goals.json";
    private static final String PROGRESS_FILE = "progress.json";

    /**
     * One Gson instance handles both reading and writing, so the files on disk are always
     * pretty-printed.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Used only by uniqueGuildId to add a random suffix when a guild id is already taken.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * These four objects are replaced wholesale on load and mutated in place by the commands, so
     * callers must go through loadAll before touching them.
     */
    private static GuildsJson guilds = new GuildsJson();
    private static GuildSettings settings = new GuildSettings();
    private static GoalConfig goals = new GoalConfig();
    private static ProgressJson progress = new ProgressJson();
    /**
     * loaded stops repeated disk reads, and loadFailed makes saveAll refuse to write so in-memory
     * defaults never overwrite the files that failed to parse.
     */
    private static boolean loaded;
    private static boolean loadFailed;

    private GuildStore() {
    }

    /**
     * Reads every file, normalizes it and writes it back, so merged built-in templates and cleaned
     * values reach disk at startup. If anything throws, all state falls back to defaults in memory
     * and nothing is written until a later load succeeds.
     */
    public static synchronized void loadAll() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so the saveAll at the end of this method finds it set
        // and skips its own load. It also means a failed load is not retried by later calls, and
        // only reloadAll clears it.
        loaded = true;
        loadFailed = false;

        Path dir = configDir();
        try {
            Files.createDirectories(dir);
            guilds = readOrWrite(dir.resolve(GUILDS_FILE), GuildsJson.class, new GuildsJson());
            // Goals are read before settings because defaultSettings copies the goal counts from
            // the loaded goal config when settings.json is missing.
            goals = readOrWrite(dir.resolve(GOALS_FILE), GoalConfig.class, defaultGoalConfig());
            settings = readSettings(dir);
            progress = readOrWrite(dir.resolve(PROGRESS_FILE), ProgressJson.class, new ProgressJson());
            // Repairs run before the save, so clamped values, merged built-in templates and
            // reconciled goals reach disk.
            normalizeAll();
            saveAll();
        } catch (Exception exception) {
            MeltaToGuildsMod.LOGGER.warn("Failed to load guild data; using in-memory defaults.", exception);
            loadFailed = true;
            guilds = new GuildsJson();
            settings = new GuildSettings();
            goals = defaultGoalConfig();
            progress = new ProgressJson();
            // The fallback state goes through the same repair so that later commands see the same
            // invariants as after a successful load.
            normalizeAll();
        }
    }

    public static synchronized void reloadAll() {
        // The class lock is reentrant, so the nested synchronized loadAll runs in the same
        // critical section and no command can interleave between the reset and the reload.
        loaded = false;
        loadAll();
    }

    public static synchronized void saveAll() {
        // A save before any load reads the files first, so data already on disk is not replaced by
        // the empty initial defaults.
        loadAllIfNeededNoSave();
        if (loadFailed) {
            MeltaToGuildsMod.LOGGER.warn("Skipping guild data save because the last load failed.");
            return;
        }
        Path dir = configDir();
        try {
            Files.createDirectories(dir);
            // The files are written one after another. An exception stops at the failing file,
            // leaves the earlier files written and is only logged.
            Files.writeString(dir.resolve(GUILDS_FILE), GSON.toJson(guilds));
            Files.writeString(dir.resolve(SETTINGS_FILE), GSON.toJson(settings));
            Files.writeString(dir.resolve(GOALS_FILE), GSON.toJson(goals));
            Files.writeString(dir.resolve(PROGRESS_FILE), GSON.toJson(progress));
        } catch (Exception exception) {
            MeltaToGuildsMod.LOGGER.warn("Failed to save guild data.", exception);
        }
    }

    public static synchronized CreateResult createGuild(class_3222 owner, String requestedName) {
        loadAll();
        // Enforces one guild per player. guildFor scans every guild's member map for the owner's
        // id string.
        if (guildFor(owner.method_5667().toString()) != null) {
            return new CreateResult(false, "You are already in a guild.");
        }

        // For example "  My@Guild!! " becomes "MyGuild", while "ab" becomes "" and is rejected by
        // the blank check.
        String name = sanitizeGuildName(requestedName);
        if (name.isBlank()) {
            return new CreateResult(false, "Guild name must be 3-24 letters, numbers, spaces, hyphens, or underscores.");
        }
        // findGuildByName compares against both names and ids without regard to case, so "my
        // guild" clashes with an existing "My Guild" and with any guild whose id is "my guild".
        if (findGuildByName(name) != null) {
            return new CreateResult(false, "A guild with that name already exists.");
        }

        // The id comes from normalizeId, so "My Guild" yields "my_guild". A random suffix is added
        // only if that key already exists.
        String id = uniqueGuildId(name);
        GuildRecord guild = new GuildRecord();
        guild.id = id;
        guild.name = name;
        guild.createdAt = GuildPeriods.nowIso();
        guild.ownerUuid = owner.method_5667().toString();
        guild.ownerName = owner.method_7334().getName();
        guild.level = 1;
        // The owner is stored as the first member with the OWNER role. Members are keyed by the
        // same id string that guildFor looks up.
        guild.members.put(guild.ownerUuid, new GuildMember(guild.ownerUuid, guild.ownerName, Role.OWNER.id, GuildPeriods.nowIso()));
        guilds.guilds.put(id, guild);
        saveAll();
        return new CreateResult(true, "Created guild " + name + ".");
    }

    /**
     * Linear scan that returns the first guild whose member map contains the id. A null or blank
     * id returns null.
     */
    public static synchronized GuildRecord guildFor(String playerUuid) {
        loadAll();
        if (playerUuid == null || playerUuid.isBlank()) {
            return null;
        }
        for (GuildRecord guild : guilds.guilds.values()) {
            if (guild.members.containsKey(playerUuid)) {
                return guild;
            }
        }
        return null;
    }

    public static synchronized GuildRecord findGuild(String idOrName) {
        loadAll();
        if (idOrName == null || idOrName.isBlank()) {
            return null;
        }
        // An exact hit on the normalized id key wins, for example "Fire Squad" → "fire_squad".
        // Otherwise it falls back to a name or id match without regard to case.
        GuildRecord direct = guilds.guilds.get(normalizeId(idOrName));
        return direct != null ? direct : findGuildByName(idOrName);
    }

    /**
     * Returns copies sorted by totalXp from highest to lowest. The members and invites maps are
     * new, but the GuildMember and Invite objects in them are shared with the stored records.
     */
    public static synchronized List<GuildRecord> allGuilds() {
        loadAll();
        return guilds.guilds.values().stream()
                .sorted(Comparator.<GuildRecord>comparingLong(guild -> guild.totalXp).reversed())
                .map(GuildRecord::copyShallow)
                .toList();
    }

    /**
     * Collects one view per guild holding an invite keyed by this player id, then sorts by guild
     * name without regard to case.
     */
    public static synchronized List<PendingInviteView> pendingInvitesFor(String playerUuid) {
        loadAll();
        if (playerUuid == null || playerUuid.isBlank()) {
            return List.of();
        }
        List<PendingInviteView> invites = new ArrayList<>();
        for (GuildRecord guild : guilds.guilds.values()) {
            Invite invite = guild.invites.get(playerUuid);
            if (invite != null) {
                invites.add(new PendingInviteView(
                        guild.id,
                        guild.name,
                        invite.inviterName,
                        guild.members.size(),
                        maxMembers(guild.level)
                ));
            }
        }
        return invites.stream()
                .sorted(Comparator.comparing(PendingInviteView::guildName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public static synchronized boolean hasPendingInvite(GuildRecord guild, String playerUuid) {
        loadAll();
        return guild != null && playerUuid != null && guild.invites.containsKey(playerUuid);
    }

    public static synchronized ActionResult invite(class_3222 inviter, class_3222 target) {
        loadAll();
        GuildRecord guild = guildFor(inviter.method_5667().toString());
        if (guild == null) {
            return ActionResult.error("You are not in a guild.");
        }
        if (!canManage(guild, inviter.method_5667().toString())) {
            return ActionResult.error("Only guild owners and officers can invite players.");
        }
        // The cap counts current members only. Pending invites do not reserve a slot, so
        // acceptInvite checks the cap again.
        if (guild.members.size() >= maxMembers(guild.level)) {
            return ActionResult.error("This guild is at its member cap.");
        }
        String targetUuid = target.method_5667().toString();
        if (guildFor(targetUuid) != null) {
            return ActionResult.error(target.method_7334().getName() + " is already in a guild.");
        }
        // Invites are keyed by the target's id string, so each guild holds at most one pending
        // invite per player.
        if (guild.invites.containsKey(targetUuid)) {
            return ActionResult.error(target.method_7334().getName() + " already has a pending invite.");
        }

        Invite invite = new Invite();
        invite.playerUuid = targetUuid;
        invite.playerName = target.method_7334().getName();
        invite.inviterUuid = inviter.method_5667().toString();
        invite.inviterName = inviter.method_7334().getName();
        invite.createdAt = System.currentTimeMillis();
        guild.invites.put(targetUuid, invite);
        saveAll();
        return ActionResult.ok("Invited " + invite.playerName + " to " + guild.name + ".");
    }

    public static synchronized ActionResult acceptInvite(class_3222 player, String guildName) {
        loadAll();
        if (guildFor(player.method_5667().toString()) != null) {
            return ActionResult.error("You are already in a guild.");
        }
        GuildRecord guild = findGuild(guildName);
        if (guild == null) {
            return ActionResult.error("No guild matched that name.");
        }
        // The cap is checked before the invite is removed, so a player turned away by a full guild
        // keeps the invite and can try again later.
        if (guild.members.size() >= maxMembers(guild.level)) {
            return ActionResult.error("That guild is at its member cap.");
        }
        String uuid = player.method_5667().toString();
        // The removal doubles as the check for an invite. Invites held in other guilds stay
        // stored, and the guildFor check above blocks using them while the player is in a guild.
        Invite invite = guild.invites.remove(uuid);
        if (invite == null) {
            return ActionResult.error("You do not have an invite to " + guild.name + ".");
        }
        guild.members.put(uuid, new GuildMember(uuid, player.method_7334().getName(), Role.MEMBER.id, GuildPeriods.nowIso()));
        saveAll();
        return ActionResult.ok("Joined " + guild.name + ".");
    }

    public static synchronized ActionResult leave(class_3222 player) {
        loadAll();
        String uuid = player.method_5667().toString();
        GuildRecord guild = guildFor(uuid);
        if (guild == null) {
            return ActionResult.error("You are not in a guild.");
        }
        GuildMember member = guild.members.get(uuid);
        // An owner may leave only as the sole member. The guild then becomes empty and is deleted
        // below.
        if (member != null && Role.OWNER.id.equals(member.role) && guild.members.size() > 1) {
            return ActionResult.error("Promote another owner or disband the guild before leaving.");
        }
        guild.members.remove(uuid);
        if (guild.members.isEmpty()) {
            guilds.guilds.remove(guild.id);
        }
        saveAll();
        return ActionResult.ok("Left " + guild.name + ".");
    }

    public static synchronized ActionResult kick(class_3222 actor, String targetName) {
        loadAll();
        GuildRecord guild = guildFor(actor.method_5667().toString());
        if (guild == null) {
            return ActionResult.error("You are not in a guild.");
        }
        if (!canManage(guild, actor.method_5667().toString())) {
            return ActionResult.error("Only guild owners and officers can kick members.");
        }
        GuildMember target = findMember(guild, targetName);
        if (target == null) {
            return ActionResult.error("No member matched that name.");
        }
        if (Role.OWNER.id.equals(target.role)) {
            return ActionResult.error("The guild owner cannot be kicked.");
        }
        // This cannot be null, because canManage above already found the actor in the member map.
        GuildMember actorMember = guild.members.get(actor.method_5667().toString());
        // Owners may kick officers and members, but officers may kick only members. The OWNER role
        // is already excluded above.
        if (Role.OFFICER.id.equals(actorMember.role) && Role.OFFICER.id.equals(target.role)) {
            return ActionResult.error("Officers cannot kick other officers.");
        }
        guild.members.remove(target.uuid);
        saveAll();
        return ActionResult.ok("Kicked " + target.name + " from " + guild.name + ".");
    }

    public static synchronized ActionResult promote(class_3222 actor, String targetName) {
        loadAll();
        GuildRecord guild = guildFor(actor.method_5667().toString());
        if (guild == null) {
            return ActionResult.error("You are not in a guild.");
        }
        if (!isOwner(guild, actor.method_5667().toString())) {
            return ActionResult.error("Only the guild owner can promote members.");
        }
        // findMember matches the display name or the id string without regard to case.
        GuildMember target = findMember(guild, targetName);
        if (target == null) {
            return ActionResult.error("No member matched that name.");
        }
        if (Role.MEMBER.id.equals(target.role)) {
            target.role = Role.OFFICER.id;
            saveAll();
            return ActionResult.ok("Promoted " + target.name + " to officer.");
        }
        // Promoting an officer hands over ownership. The current owner steps down to officer, so
        // the guild keeps exactly one OWNER-role member.
        if (Role.OFFICER.id.equals(target.role)) {
            guild.members.get(actor.method_5667().toString()).role = Role.OFFICER.id;
            target.role = Role.OWNER.id;
            guild.ownerUuid = target.uuid;
            guild.ownerName = target.name;
            saveAll();
            return ActionResult.ok("Transferred guild ownership to " + target.name + ".");
        }
        // Reached when the target already holds the OWNER role, for example when the owner names
        // themselves.
        return ActionResult.error(target.name + " is already the owner.");
    }

    public static synchronized ActionResult demote(class_3222 actor, String targetName) {
        loadAll();
        GuildRecord guild = guildFor(actor.method_5667().toString());
        if (guild == null) {
            return ActionResult.error("You are not in a guild.");
        }
        if (!isOwner(guild, actor.method_5667().toString())) {
            return ActionResult.error("Only the guild owner can demote officers.");
        }
        GuildMember target = findMember(guild, targetName);
        if (target == null) {
            return ActionResult.error("No member matched that name.");
        }
        if (!Role.OFFICER.id.equals(target.role)) {
            return ActionResult.error("Only officers can be demoted.");
        }
        target.role = Role.MEMBER.id;
        saveAll();
        return ActionResult.ok("Demoted " + target.name + " to member.");
    }

    public static synchronized ActionResult disband(class_3222 actor) {
        loadAll();
        GuildRecord guild = guildFor(actor.method_5667().toString());
        if (guild == null) {
            return ActionResult.error("You are not in a guild.");
        }
        if (!isOwner(guild, actor.method_5667().toString())) {
            return ActionResult.error("Only the guild owner can disband the guild.");
        }
        guilds.guilds.remove(guild.id);
        saveAll();
        return ActionResult.ok("Disbanded " + guild.name + ".");
    }

    public static synchronized ActionResult toggleBuff(class_3222 actor, String buffId) {
        loadAll();
        GuildRecord guild = guildFor(actor.method_5667().toString());
        if (guild == null) {
            return ActionResult.error("You are not in a guild.");
        }
        if (!canManage(guild, actor.method_5667().toString())) {
            return ActionResult.error("Only guild owners and officers can change equipped buffs.");
        }
        String normalized = normalizeId(buffId);
        // "none", or any input that normalizes to blank such as "!!!", unequips every buff at
        // once.
        if ("none".equals(normalized) || normalized.isBlank()) {
            guild.activeBuffs.clear();
            guild.activeAura = "";
            saveAll();
            return ActionResult.ok("Cleared equipped guild buffs.");
        }
        if (!GuildBuffs.canSelect(guild, normalized)) {
            return ActionResult.error("That passive buff is not unlocked yet.");
        }
        // Normalizing first drops stale or unselectable entries and trims the list to the level
        // cap before the toggle decides between adding and removing.
        normalizeEquippedBuffs(guild);
        GuildBuffs.Buff buff = GuildBuffs.byId(normalized);
        // A successful remove means the buff was equipped, so this call unequips it. activeAura
        // then follows the new first entry.
        if (guild.activeBuffs.remove(normalized)) {
            guild.activeAura = guild.activeBuffs.isEmpty() ? "" : guild.activeBuffs.get(0);
            saveAll();
            return ActionResult.ok("Unequipped " + buff.title() + ".");
        }
        // At level 4 the cap is 1, so a second buff is refused until one is unequipped. At level 5
        // the cap becomes 2.
        int max = maxEquippedBuffs(guild.level);
        if (guild.activeBuffs.size() >= max) {
            return ActionResult.error("Max equipped passive buffs reached (" + max + "). Unequip one first.");
        }
        guild.activeBuffs.add(normalized);
        // activeAura always mirrors the first equipped buff, and normalizeEquippedBuffs relies on
        // this when it merges older data.
        guild.activeAura = guild.activeBuffs.get(0);
        saveAll();
        return ActionResult.ok("Equipped " + buff.title() + ".");
    }

    public static synchronized DonateResult donate(class_3222 player, long amount) {
        loadAll();
        if (amount <= 0) {
            return new DonateResult(false, "Donation amount must be positive.");
        }
        GuildRecord guild = guildFor(player.method_5667().toString());
        if (guild == null) {
            return new DonateResult(false, "You are not in a guild.");
        }
        if (!GuildEconomy.available()) {
            return new DonateResult(false, "CobbleDollars is not loaded.");
        }
        // The money is withdrawn before the guild is credited, so a failed withdrawal leaves the
        // guild untouched.
        if (!GuildEconomy.withdraw(player, amount)) {
            return new DonateResult(false, "You do not have enough Cobbledollars.");
        }
        guild.totalCobbledollarsDonated += amount;
        saveAll();
        // Feeds the donation into goal progress under the metric used by the built-in donation
        // template. recordMetric saves a second time.
        recordMetric(player, "cobbledollars_donated", amount, Map.of());
        return new DonateResult(true, "Donated $" + GuildEconomy.format(amount) + " to " + guild.name + ".");
    }

    public static synchronized void recordMetric(class_3222 player, String metric, long amount, Map<String, String> eventFilters) {
        if (player == null) {
            return;
        }
        recordMetric(player.method_5667().toString(), metric, amount, eventFilters);
    }

    public static synchronized void recordMetric(String playerUuid, String metric, long amount, Map<String, String> eventFilters) {
        // Invalid input returns before loadAll, so zero or negative amounts never touch disk or
        // create periods.
        if (playerUuid == null || playerUuid.isBlank() || metric == null || metric.isBlank() || amount <= 0) {
            return;
        }
        loadAll();
        GuildRecord guild = guildFor(playerUuid);
        if (guild == null) {
            return;
        }
        // Creates any missing period record for the current daily, weekly or monthly key before
        // progress is applied.
        ensureCurrentPeriods();
        for (PeriodRecord period : currentPeriods()) {
            for (ActiveGoal active : period.goals.values()) {
                if (!active.metric.equals(metric) || !filtersMatch(active.filters, eventFilters)) {
                    continue;
                }
                long oldValue = active.progressByGuild.getOrDefault(guild.id, 0L);
                // Progress is capped at the target. With target 24, old 20 and amount 10, the
                // stored value becomes 24.
                long newValue = Math.min(active.target, oldValue + amount);
                active.progressByGuild.put(guild.id, newValue);
                // Set.add returns true only the first time, so each guild earns a goal's XP once
                // per period. For example, xpReward 80 with a 1.25 multiplier grants 100 XP, and
                // the result is never below 1.
                if (newValue >= active.target && active.completedGuilds.add(guild.id)) {
                    long xp = Math.max(1L, Math.round(active.xpReward * GuildBuffs.guildXpMultiplier(guild, metric)));
                    addXp(guild, xp);
                }
            }
        }
        saveAll();
    }

    public static synchronized List<ActiveGoalView> activeGoalsFor(GuildRecord guild) {
        loadAll();
        ensureCurrentPeriods();
        List<ActiveGoalView> views = new ArrayList<>();
        for (PeriodRecord period : currentPeriods()) {
            for (ActiveGoal goal : period.goals.values()) {
                // A null guild still lists every current goal, with zero progress and not
                // completed.
                long progress = guild == null ? 0L : goal.progressByGuild.getOrDefault(guild.id, 0L);
                boolean complete = guild != null && goal.completedGuilds.contains(guild.id);
                views.add(new ActiveGoalView(period.period, goal.id, goal.title, goal.description, goal.iconItemId, progress, goal.target, goal.xpReward, complete));
            }
        }
        return views;
    }

    public static synchronized ActionResult forceReroll(String period) {
        loadAll();
        String normalized = normalizePeriod(period);
        // Dropping the current key and forcing regeneration discards every guild's progress for
        // that period. With unchanged templates, seed and key, the seeded shuffle picks the same
        // goals and targets again.
        progress.periods.remove(GuildPeriods.currentKey(normalized));
        ensurePeriod(normalized, true);
        saveAll();
        return ActionResult.ok("Rerolled " + normalized + " guild goals.");
    }

    public static synchronized ActionResult addAdminXp(String idOrName, long amount) {
        loadAll();
        GuildRecord guild = findGuild(idOrName);
        if (guild == null) {
            return ActionResult.error("No guild matched that name.");
        }
        // addXp ignores amounts of zero or less. Larger amounts can raise several levels at once.
        addXp(guild, amount);
        saveAll();
        return ActionResult.ok("Added " + amount + " XP to " + guild.name + ".");
    }

    public static synchronized ActionResult setAdminLevel(String idOrName, int level) {
        loadAll();
        GuildRecord guild = findGuild(idOrName);
        if (guild == null) {
            return ActionResult.error("No guild matched that name.");
        }
        // totalXp is left as it is. Only the level and the progress into the level change, and
        // buffs are re-normalized because the equip cap depends on level.
        guild.level = Math.max(1, level);
        guild.xpIntoLevel = 0L;
        normalizeEquippedBuffs(guild);
        saveAll();
        return ActionResult.ok("Set " + guild.name + " to level " + guild.level + ".");
    }

    /**
     * Only OWNER and OFFICER roles can manage. Unknown players and a null guild return false.
     */
    public static synchronized boolean canManage(GuildRecord guild, String playerUuid) {
        if (guild == null || playerUuid == null) {
            return false;
        }
        GuildMember member = guild.members.get(playerUuid);
        return member != null && (Role.OWNER.id.equals(member.role) || Role.OFFICER.id.equals(member.role));
    }

    public static synchronized boolean isOwner(GuildRecord guild, String playerUuid) {
        GuildMember member = guild == null ? null : guild.members.get(playerUuid);
        return member != null && Role.OWNER.id.equals(member.role);
    }

    /**
     * With the default settings (base 10, every 3 levels, +1, cap 30), level 7 gives 10 + (7/3)*1
     * = 12, and level 90 gives 40, capped to 30.
     */
    public static int maxMembers(int level) {
        loadAll();
        int interval = Math.max(1, settings.guildMemberIncreaseEveryLevels);
        int scaled = settings.baseMaxGuildMembers + (Math.max(0, level / interval) * settings.guildMembersPerIncrease);
        return Math.min(settings.maxGuildMembersCap, scaled);
    }

    /**
     * Level 1–4 allows 1 buff, level 5–9 allows 2 and level 10 allows 3. The outer max keeps the
     * result at 1 or more.
     */
    public static int maxEquippedBuffs(int level) {
        return Math.max(1, 1 + Math.max(0, level) / 5);
    }

    public static int buffEffectRefreshTicks() {
        loadAll();
        return settings.buffEffectRefreshTicks;
    }

    public static int buffEffectDurationTicks() {
        loadAll();
        return settings.buffEffectDurationTicks;
    }

    /**
     * Any name other than weekly or monthly falls back to the daily limit.
     */
    public static int goalLimit(String period) {
        loadAll();
        return switch (normalizePeriod(period)) {
            case "weekly" -> settings.weeklyGoalLimit;
            case "monthly" -> settings.monthlyGoalLimit;
            default -> settings.dailyGoalLimit;
        };
    }

    /**
     * Normalizes the stored list in place first, then returns an unmodifiable copy.
     */
    public static List<String> activeBuffIds(GuildRecord guild) {
        if (guild == null) {
            return List.of();
        }
        normalizeEquippedBuffs(guild);
        return List.copyOf(guild.activeBuffs);
    }

    /**
     * Quadratic curve: level 1 needs 250+150+50 = 450, level 2 needs 750 and level 3 needs 1150.
     * Levels below 1 are treated as 1.
     */
    public static long xpToNext(int level) {
        long safeLevel = Math.max(1, level);
        return 250L + 150L * safeLevel + 50L * safeLevel * safeLevel;
    }

    /**
     * Carries overflow across levels. From level 1 with 0 XP, adding 1300 takes 450 to reach level
     * 2 (850 left) and 750 to reach level 3, leaving 100 of the 1150 needed next.
     */
    private static void addXp(GuildRecord guild, long amount) {
        if (guild == null || amount <= 0) {
            return;
        }
        guild.xpIntoLevel += amount;
        guild.totalXp += amount;
        while (guild.xpIntoLevel >= xpToNext(guild.level)) {
            guild.xpIntoLevel -= xpToNext(guild.level);
            guild.level++;
        }
    }

    /**
     * Merges the single activeAura field into the list, normalizes ids, removes duplicates, keeps
     * only ids GuildBuffs.canSelect accepts and cuts to the level cap, keeping the earliest
     * entries. For example, ["Speed", "speed"] at level 1 becomes ["speed"], and activeAura
     * becomes "speed".
     */
    private static void normalizeEquippedBuffs(GuildRecord guild) {
        if (guild.activeBuffs == null) {
            guild.activeBuffs = new ArrayList<>();
        }
        if (guild.activeAura != null && !guild.activeAura.isBlank()) {
            String legacy = normalizeId(guild.activeAura);
            if (!legacy.isBlank() && !guild.activeBuffs.contains(legacy)) {
                guild.activeBuffs.add(legacy);
            }
        }
        List<String> normalized = new ArrayList<>();
        for (String raw : guild.activeBuffs) {
            String id = normalizeId(raw);
            if (!id.isBlank() && !normalized.contains(id) && GuildBuffs.canSelect(guild, id)) {
                normalized.add(id);
            }
        }
        int max = maxEquippedBuffs(guild.level);
        if (normalized.size() > max) {
            normalized = new ArrayList<>(normalized.subList(0, max));
        }
        guild.activeBuffs = normalized;
        guild.activeAura = normalized.isEmpty() ? "" : normalized.get(0);
    }

    /**
     * Returns the records for the current daily, weekly and monthly keys in that order. Keys with
     * no record yet are skipped.
     */
    private static List<PeriodRecord> currentPeriods() {
        return java.util.stream.Stream.of(
                progress.periods.get(GuildPeriods.currentKey("daily")),
                progress.periods.get(GuildPeriods.currentKey("weekly")),
                progress.periods.get(GuildPeriods.currentKey("monthly"))
        ).filter(java.util.Objects::nonNull).toList();
    }

    private static void ensureCurrentPeriods() {
        ensurePeriod("daily", false);
        ensurePeriod("weekly", false);
        ensurePeriod("monthly", false);
    }

    /**
     * Builds one period's goal set unless a record for the current key exists and force is false.
     * The picks depend only on the key, goals.seed and the template ids.
     */
    private static void ensurePeriod(String period, boolean force) {
        String key = GuildPeriods.currentKey(period);
        if (!force && progress.periods.containsKey(key)) {
            return;
        }
        PeriodRecord record = new PeriodRecord();
        record.period = period;
        record.periodKey = key;
        record.startsAt = GuildPeriods.startEpochMillis(period);
        record.endsAt = GuildPeriods.endEpochMillis(period);
        List<GoalTemplate> candidates = goals.templates.stream()
                .filter(candidate -> candidate.periods.contains(period))
                .toList();
        List<GoalTemplate> shuffled = new ArrayList<>(candidates);
        // Sorting by id before the seeded shuffle makes the picks independent of the order of the
        // template list.
        shuffled.sort(Comparator.comparing(candidate -> candidate.id));
        Collections.shuffle(shuffled, new Random(key.hashCode() * 31L + goals.seed));
        int count = goalLimit(period);
        // A second seed, derived differently from the shuffle seed, drives the target rolls, which
        // are drawn in pick order.
        Random periodRandom = new Random(key.hashCode() * 101L + goals.seed);
        // At least one goal is picked. When fewer templates allow the period than the limit, all
        // of them are used.
        for (GoalTemplate template : shuffled.stream().limit(Math.max(1, count)).toList()) {
            ActiveGoal active = new ActiveGoal();
            active.id = template.id;
            active.metric = template.metric;
            active.title = template.title;
            active.description = template.description;
            active.iconItemId = template.iconItemId;
            active.filters = new LinkedHashMap<>(template.filters);
            active.target = targetFor(template, period, periodRandom);
            active.xpReward = xpRewardFor(template, period, active.target);
            record.goals.put(active.id, active);
        }
        progress.periods.put(key, record);
    }

    /**
     * Picks a target evenly from the inclusive range. Daily 8–24 gives span 17, floorMod yields an
     * offset of 0–16 and the target is 8–24. A missing range gives 1, and min is raised to 1 and
     * max to min.
     */
    private static long targetFor(GoalTemplate template, String period, Random random) {
        Range range = template.targetRange.get(period);
        if (range == null) {
            return 1L;
        }
        long min = Math.max(1L, range.min);
        long max = Math.max(min, range.max);
        if (min == max) {
            return min;
        }
        long span = max - min + 1L;
        long offset = Math.floorMod(random.nextLong(), span);
        return min + offset;
    }

    /**
     * Scales the base reward by where the target falls in its range, from 0.9× to 1.1×. With base
     * 80 and range 8–24, target 8 gives 72, 16 gives 80 and 24 gives 88. A missing base gives 100.
     */
    private static long xpRewardFor(GoalTemplate template, String period, long target) {
        long base = template.xpReward.getOrDefault(period, 100L);
        Range range = template.targetRange.get(period);
        if (range == null) {
            return Math.max(1L, base);
        }
        long min = Math.max(1L, range.min);
        long max = Math.max(min, range.max);
        if (min == max) {
            return Math.max(1L, base);
        }
        double position = Math.max(0.0D, Math.min(1.0D, (double) (target - min) / (double) (max - min)));
        double multiplier = 0.90D + (position * 0.20D);
        return Math.max(1L, Math.round(base * multiplier));
    }

    /**
     * Every non-wildcard goal filter must equal the event's value without regard to case. Goal
     * {tier: tier_5} matches event {tier: TIER_5}. An event lacking the key compares against ""
     * and fails, and blank or "*" expectations are skipped.
     */
    private static boolean filtersMatch(Map<String, String> goalFilters, Map<String, String> eventFilters) {
        if (goalFilters == null || goalFilters.isEmpty()) {
            return true;
        }
        Map<String, String> safeEventFilters = eventFilters == null ? Map.of() : eventFilters;
        for (Map.Entry<String, String> entry : goalFilters.entrySet()) {
            String expected = entry.getValue();
            if (expected == null || expected.isBlank() || "*".equals(expected)) {
                continue;
            }
            String actual = safeEventFilters.getOrDefault(entry.getKey(), "");
            if (!expected.equalsIgnoreCase(actual)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first member whose name or id string equals the trimmed input without regard to
     * case, or null.
     */
    private static GuildMember findMember(GuildRecord guild, String name) {
        if (guild == null || name == null) {
            return null;
        }
        String normalized = name.trim();
        for (GuildMember member : guild.members.values()) {
            if (member.name.equalsIgnoreCase(normalized) || member.uuid.equalsIgnoreCase(normalized)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Matches on display name or id without regard to case, and returns the first hit in insertion
     * order.
     */
    private static GuildRecord findGuildByName(String name) {
        String normalized = name == null ? "" : name.trim();
        for (GuildRecord guild : guilds.guilds.values()) {
            if (guild.name.equalsIgnoreCase(normalized) || guild.id.equalsIgnoreCase(normalized)) {
                return guild;
            }
        }
        return null;
    }

    /**
     * Tries the normalized name first, then the same base plus an underscore and leading base-36
     * digits of a random int until no key matches. Names that normalize to blank use the base
     * "guild".
     */
    private static String uniqueGuildId(String name) {
        String base = normalizeId(name);
        if (base.isBlank()) {
            base = "guild";
        }
        String id = base;
        while (guilds.guilds.containsKey(id)) {
            id = base + "_" + Integer.toUnsignedString(RANDOM.nextInt(), 36).substring(0, 4);
        }
        return id;
    }

    /**
     * Turns line breaks into spaces, strips anything but letters, digits, space, underscore and
     * hyphen, and collapses runs of whitespace. Results under 3 characters become "". Longer
     * results are cut to 24 characters and trimmed again.
     */
    private static String sanitizeGuildName(String name) {
        if (name == null) {
            return "";
        }
        String cleaned = name.replace('\n', ' ').replace('\r', ' ').trim();
        cleaned = cleaned.replaceAll("[^A-Za-z0-9 _-]", "");
        cleaned = cleaned.replaceAll("\\s+", " ");
        if (cleaned.length() < 3) {
            return "";
        }
        return cleaned.length() > 24 ? cleaned.substring(0, 24).trim() : cleaned;
    }

    /**
     * Lowercases and turns each run of other characters into one underscore, then strips leading
     * and trailing underscores. " Fire Aura! " becomes "fire_aura", and null becomes "".
     */
    private static String normalizeId(String value) {
        if (value == null) {
            return "";
        }
        String normalized = value.trim().toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_.-]+", "_")
                .replaceAll("_+", "_");
        return trim(normalized, '_');
    }

    /**
     * Any value other than weekly or monthly, including null, becomes daily.
     */
    private static String normalizePeriod(String value) {
        String normalized = normalizeId(value);
        return switch (normalized) {
            case "weekly" -> "weekly";
            case "monthly" -> "monthly";
            default -> "daily";
        };
    }

    /**
     * Strips the given character from both ends. A string made only of that character becomes "".
     */
    private static String trim(String value, char c) {
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == c) {
            start++;
        }
        while (end > start && value.charAt(end - 1) == c) {
            end--;
        }
        return value.substring(start, end);
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Order matters here: settings and guilds are repaired first, templates are filled, merged
     * with the built-ins and normalized, and only then are stored periods reconciled against them.
     */
    private static void normalizeAll() {
        if (guilds == null) {
            guilds = new GuildsJson();
        }
        if (settings == null) {
            settings = new GuildSettings();
        }
        settings.normalize();
        if (guilds.guilds == null) {
            guilds.guilds = new LinkedHashMap<>();
        }
        // Guilds without an id cannot be addressed and are dropped. The map keys themselves are
        // not rewritten.
        guilds.guilds.values().removeIf(guild -> guild == null || guild.id == null || guild.id.isBlank());
        for (GuildRecord guild : guilds.guilds.values()) {
            guild.normalize();
        }
        // An empty template list is replaced entirely by the defaults. Otherwise the built-ins are
        // merged into the templates that are kept.
        if (goals == null || goals.templates == null || goals.templates.isEmpty()) {
            goals = defaultGoalConfig();
        }
        goals.normalize();
        syncBuiltinGoalTemplates();
        // Run a second time so that templates added or overwritten by the sync also go through
        // normalize.
        goals.normalize();
        if (progress == null) {
            progress = new ProgressJson();
        }
        if (progress.periods == null) {
            progress.periods = new LinkedHashMap<>();
        }
        for (PeriodRecord period : progress.periods.values()) {
            if (period != null) {
                period.normalize();
            }
        }
        reconcileActiveGoalsWithTemplates();
    }

    /**
     * Brings the stored goals in line with the current templates. Goals whose template is gone or
     * no longer allows the period are removed, and the text, metric and filters of the rest are
     * refreshed. Targets are rerolled only when they fall outside the new range.
     */
    private static void reconcileActiveGoalsWithTemplates() {
        Map<String, GoalTemplate> templatesById = new LinkedHashMap<>();
        for (GoalTemplate template : goals.templates) {
            templatesById.put(template.id, template);
        }
        for (PeriodRecord period : progress.periods.values()) {
            if (period == null || period.goals == null) {
                continue;
            }
            String normalizedPeriod = normalizePeriod(period.period);
            // Removing an entry discards all guild progress recorded for that goal.
            period.goals.entrySet().removeIf(entry -> {
                GoalTemplate storedTemplate = templatesById.get(entry.getKey());
                return storedTemplate == null || !storedTemplate.periods.contains(normalizedPeriod);
            });
            for (ActiveGoal active : period.goals.values()) {
                GoalTemplate template = templatesById.get(active.id);
                if (template == null) {
                    continue;
                }
                active.metric = template.metric;
                active.title = template.title;
                active.description = template.description;
                active.iconItemId = template.iconItemId;
                active.filters = new LinkedHashMap<>(template.filters);

                Range range = template.targetRange.get(normalizedPeriod);
                if (range != null) {
                    long min = Math.max(1L, range.min);
                    long max = Math.max(min, range.max);
                    if (active.target < min || active.target > max) {
                        // The seed comes from the period key and goal id, so the same stale goal
                        // rerolls to the same target on every load.
                        Random random = new Random((period.periodKey + ":" + active.id).hashCode() * 101L + goals.seed);
                        active.target = targetFor(template, normalizedPeriod, random);
                    }
                    active.xpReward = xpRewardFor(template, normalizedPeriod, active.target);
                    // Progress is clamped to the possibly lower target, and completions under a
                    // raised target are cleared, so such guilds can complete the goal again.
                    active.progressByGuild.replaceAll((guildId, progressValue) -> Math.min(progressValue, active.target));
                    active.completedGuilds.removeIf(guildId -> active.progressByGuild.getOrDefault(guildId, 0L) < active.target);
                }
            }
        }
    }

    private static Path configDir() {
        return MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR);
    }

    /**
     * Same reads as loadAll but without the final save, since saveAll is its caller and would
     * otherwise recurse.
     */
    private static void loadAllIfNeededNoSave() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            Path dir = configDir();
            Files.createDirectories(dir);
            guilds = readOrWrite(dir.resolve(GUILDS_FILE), GuildsJson.class, new GuildsJson());
            goals = readOrWrite(dir.resolve(GOALS_FILE), GoalConfig.class, defaultGoalConfig());
            settings = readSettings(dir);
            progress = readOrWrite(dir.resolve(PROGRESS_FILE), ProgressJson.class, new ProgressJson());
            normalizeAll();
        } catch (Exception exception) {
            MeltaToGuildsMod.LOGGER.warn("Failed to load guild data before save.", exception);
            loadFailed = true;
        }
    }

    /**
     * A missing file is created with the default, which is then returned. Content that Gson parses
     * to null, such as an empty file, yields the default without writing, and the next save
     * replaces it.
     */
    private static <T> T readOrWrite(Path path, Class<T> type, T defaultValue) throws Exception {
        if (!Files.exists(path)) {
            Files.writeString(path, GSON.toJson(defaultValue));
            return defaultValue;
        }
        T parsed = GSON.fromJson(Files.readString(path), type);
        return parsed == null ? defaultValue : parsed;
    }

    private static GuildSettings readSettings(Path dir) throws Exception {
        return readOrWrite(dir.resolve(SETTINGS_FILE), GuildSettings.class, defaultSettings());
    }

    /**
     * Used only when settings.json does not exist yet. It seeds the per-period limits from the
     * loaded goal config counts, with a minimum of 1.
     */
    private static GuildSettings defaultSettings() {
        GuildSettings value = new GuildSettings();
        if (goals != null) {
            value.dailyGoalLimit = Math.max(1, goals.dailyGoalCount);
            value.weeklyGoalLimit = Math.max(1, goals.weeklyGoalCount);
            value.monthlyGoalLimit = Math.max(1, goals.monthlyGoalCount);
        }
        return value;
    }

    /**
     * Arguments to goal() after the filters are daily, weekly and monthly min/max targets, then
     * daily, weekly and monthly XP. The seed here is a fixed value.
     */
    private static GoalConfig defaultGoalConfig() {
        GoalConfig config = new GoalConfig();
        config.seed = 20260521L;

        config.templates.add(goal("total_raids", "raid_completed", "Total Raids Completed", "Win raids of any tier.", "cobblemonraiddens:raid_crystal_block", Map.of(), 8, 24, 40, 100, 140, 360, 80, 350, 1200));
        // Tiers 1–3 are daily only, with XP 100, 110 and 120. Their weekly and monthly placeholder
        // values are discarded by restrictPeriods.
        for (int tier = 1; tier <= 3; tier++) {
            String key = "tier_" + tier;
            config.templates.add(restrictPeriods(goal("t" + tier + "_raids", "raid_completed", "T" + tier + " Raids Completed", "Win tier " + tier + " raids.", "cobblemonraiddens:raid_crystal_block", Map.of("tier", key), 10, 20, 1, 1, 1, 1, 90 + tier * 10, 1, 1), "daily"));
        }
        config.templates.add(restrictPeriods(goal("t4_raids", "raid_completed", "T4 Raids Completed", "Win tier 4 raids.", "cobblemonraiddens:raid_crystal_block", Map.of("tier", "tier_4"), 9, 16, 80, 110, 1, 1, 130, 475, 1), "daily", "weekly"));
        config.templates.add(goal("t5_raids", "raid_completed", "T5 Raids Completed", "Win tier 5 raids.", "cobblemonraiddens:raid_crystal_block", Map.of("tier", "tier_5"), 7, 12, 55, 80, 250, 300, 140, 500, 1800));
        config.templates.add(goal("t6_raids", "raid_completed", "T6 Raids Completed", "Win tier 6 raids.", "cobblemonraiddens:raid_crystal_block", Map.of("tier", "tier_6"), 1, 3, 6, 10, 25, 35, 150, 525, 1900));
        // The tier 7 goal exists only in the monthly set, with a target of 1 and 2000 XP.
        config.templates.add(restrictPeriods(goal("t7_raids", "raid_completed", "T7 Raids Completed", "Win tier 7 raids.", "cobblemonraiddens:raid_crystal_block", Map.of("tier", "tier_7"), 1, 1, 1, 1, 1, 1, 1, 1, 2000), "monthly"));

        config.templates.add(goal("shiny_caught", "shiny_caught", "Shinies Caught", "Catch shiny Pokemon while in this guild.", "minecraft:golden_apple", Map.of(), 7, 15, 25, 40, 65, 80, 200, 850, 2500));
        config.templates.add(goal("shiny_hatched", "shiny_hatched", "Shinies Hatched", "Hatch shiny Pokemon while in this guild.", "minecraft:egg", Map.of(), 1, 1, 1, 3, 2, 8, 250, 900, 2800));
        config.templates.add(goal("cobbledollars_donated", "cobbledollars_donated", "Cobbledollars Donated", "Donate to the guild treasury with /guild donate.", "minecraft:gold_ingot", Map.of(), 5000, 25000, 50000, 200000, 250000, 1000000, 70, 325, 1100));
        config.templates.add(goal("catch_chain_progress", "catch_chain_progress", "Total Catch Chain", "Progress Unchained capture-chain boosts.", "minecraft:chain", Map.of(), 5, 20, 40, 120, 150, 500, 90, 375, 1300));
        config.templates.add(goal("ores_mined", "ore_mined", "Ores Mined", "Mine ore blocks while in this guild.", "minecraft:iron_ore", Map.of(), 32, 96, 180, 520, 650, 1800, 65, 300, 1050));
        config.templates.add(goal("cobbledollars_spent", "cobbledollars_spent", "Cobbledollars Spent", "Spend Cobbledollars in shops.", "minecraft:emerald", Map.of(), 10000, 50000, 100000, 400000, 500000, 2000000, 75, 350, 1200));
        config.templates.add(goal("pokemon_caught", "pokemon_caught", "Pokemon Caught", "Catch any Pokemon.", "cobblemon:poke_ball", Map.of(), 8, 25, 60, 180, 240, 700, 60, 275, 950));
        config.templates.add(goal("eggs_hatched", "eggs_hatched", "Eggs Hatched", "Hatch any Pokemon egg.", "minecraft:egg", Map.of(), 9, 30, 75, 240, 300, 900, 60, 275, 950));
        config.templates.add(goal("battles_won", "battle_won", "Battles Won", "Win Cobblemon battles.", "minecraft:iron_sword", Map.of(), 5, 15, 30, 100, 130, 420, 65, 300, 1050));
        config.templates.add(goal("apricorn_harvested", "apricorn_harvested", "Apricorns Harvested", "Harvest apricorns.", "minecraft:orange_dye", Map.of(), 32, 120, 220, 700, 800, 2600, 55, 250, 900));
        config.templates.add(goal("berries_harvested", "berries_harvested", "Berries Harvested", "Harvest berry crops.", "minecraft:sweet_berries", Map.of(), 32, 120, 220, 700, 800, 2600, 55, 250, 900));
        return config;
    }

    /**
     * Built-in templates are authoritative. A template on disk with a built-in id has its fields
     * overwritten, missing built-ins are appended and templates with other ids are kept unchanged.
     */
    private static void syncBuiltinGoalTemplates() {
        GoalConfig defaults = defaultGoalConfig();
        Map<String, GoalTemplate> existingById = new LinkedHashMap<>();
        for (GoalTemplate template : goals.templates) {
            existingById.put(template.id, template);
        }
        for (GoalTemplate builtin : defaults.templates) {
            GoalTemplate existing = existingById.get(builtin.id);
            if (existing == null) {
                goals.templates.add(copyGoalTemplate(builtin));
                continue;
            }
            copyGoalTemplateInto(builtin, existing);
        }
    }

    private static GoalTemplate copyGoalTemplate(GoalTemplate source) {
        GoalTemplate copy = new GoalTemplate();
        copyGoalTemplateInto(source, copy);
        return copy;
    }

    /**
     * New lists, maps and Range objects are made, so the target never shares mutable state with
     * the source.
     */
    private static void copyGoalTemplateInto(GoalTemplate source, GoalTemplate target) {
        target.id = source.id;
        target.metric = source.metric;
        target.title = source.title;
        target.description = source.description;
        target.iconItemId = source.iconItemId;
        target.periods = new ArrayList<>(source.periods);
        target.filters = new LinkedHashMap<>(source.filters);
        target.targetRange = new LinkedHashMap<>();
        for (Map.Entry<String, Range> entry : source.targetRange.entrySet()) {
            target.targetRange.put(entry.getKey(), new Range(entry.getValue().min, entry.getValue().max));
        }
        target.xpReward = new LinkedHashMap<>(source.xpReward);
    }

    private static GoalTemplate goal(String id, String metric, String title, String description, String icon, Map<String, String> filters,
                                     long dailyMin, long dailyMax, long weeklyMin, long weeklyMax, long monthlyMin, long monthlyMax,
                                     long dailyXp, long weeklyXp, long monthlyXp) {
        GoalTemplate template = new GoalTemplate();
        template.id = id;
        template.metric = metric;
        template.title = title;
        template.description = description;
        template.iconItemId = icon;
        // Every template starts allowed in all three periods. restrictPeriods narrows this
        // afterwards.
        template.periods = new ArrayList<>(List.of("daily", "weekly", "monthly"));
        template.filters = new LinkedHashMap<>(filters);
        template.targetRange.put("daily", new Range(dailyMin, dailyMax));
        template.targetRange.put("weekly", new Range(weeklyMin, weeklyMax));
        template.targetRange.put("monthly", new Range(monthlyMin, monthlyMax));
        template.xpReward.put("daily", dailyXp);
        template.xpReward.put("weekly", weeklyXp);
        template.xpReward.put("monthly", monthlyXp);
        return template;
    }

    /**
     * Unknown period names normalize to daily. Ranges and rewards for periods that are not allowed
     * are removed, so targetFor and xpRewardFor fall back to their defaults for them.
     */
    private static GoalTemplate restrictPeriods(GoalTemplate template, String... periods) {
        Set<String> allowed = new LinkedHashSet<>();
        for (String period : periods) {
            allowed.add(normalizePeriod(period));
        }
        template.periods = new ArrayList<>(allowed);
        template.targetRange.keySet().removeIf(periodName -> !allowed.contains(periodName));
        template.xpReward.keySet().removeIf(periodName -> !allowed.contains(periodName));
        return template;
    }

    /**
     * The id strings are what GuildMember.role stores in JSON. The label is for display.
     */
    public enum Role {
        OWNER("owner", "Owner"),
        OFFICER("officer", "Officer"),
        MEMBER("member", "Member");

        public final String id;
        public final String label;

        Role(String id, String label) {
            this.id = id;
            this.label = label;
        }

        /**
         * Unknown or null ids display as Member, matching how GuildMember.normalize treats them.
         */
        public static String label(String id) {
            for (Role role : values()) {
                if (role.id.equals(id)) {
                    return role.label;
                }
            }
            return MEMBER.label;
        }
    }

    public record CreateResult(boolean success, String message) {
    }

    /**
     * maxMembers is computed from the guild level at the time the view is built.
     */
    public record PendingInviteView(String guildId, String guildName, String inviterName, int memberCount, int maxMembers) {
    }

    public record DonateResult(boolean success, String message) {
    }

    public record ActionResult(boolean success, String message) {
        public static ActionResult ok(String message) {
            return new ActionResult(true, message);
        }

        public static ActionResult error(String message) {
            return new ActionResult(false, message);
        }
    }

    /**
     * Flattened snapshot of one goal for a single guild. Progress is 0 and completed is false when
     * no guild was given.
     */
    public record ActiveGoalView(String period, String id, String title, String description, String iconItemId, long progress, long target, long xpReward, boolean completed) {
    }

    /**
     * Keyed by guild id, the key that findGuild tries first.
     */
    private static final class GuildsJson {
        Map<String, GuildRecord> guilds = new LinkedHashMap<>();
    }

    /**
     * activeAura is kept equal to the first entry of activeBuffs. members is keyed by member id
     * string and invites by the invited player's id string.
     */
    public static final class GuildRecord {
        public String id = "";
        public String name = "";
        public String ownerUuid = "";
        public String ownerName = "";
        public String createdAt = "";
        public int level = 1;
        public long xpIntoLevel = 0L;
        public long totalXp = 0L;
        public long totalCobbledollarsDonated = 0L;
        public String activeAura = "";
        public List<String> activeBuffs = new ArrayList<>();
        public Map<String, GuildMember> members = new LinkedHashMap<>();
        public Map<String, Invite> invites = new LinkedHashMap<>();

        void normalize() {
            id = normalizeId(id);
            // A name that sanitizes to blank, for example "ab", is replaced by the guild id.
            name = sanitizeGuildName(name).isBlank() ? id : sanitizeGuildName(name);
            level = Math.max(1, level);
            xpIntoLevel = Math.max(0L, xpIntoLevel);
            totalXp = Math.max(0L, totalXp);
            totalCobbledollarsDonated = Math.max(0L, totalCobbledollarsDonated);
            if (activeAura == null) {
                activeAura = "";
            }
            // Buffs are normalized before members are cleaned, so GuildBuffs.canSelect sees this
            // record as loaded.
            normalizeEquippedBuffs(this);
            if (members == null) {
                members = new LinkedHashMap<>();
            }
            members.values().removeIf(member -> member == null || member.uuid == null || member.uuid.isBlank());
            for (GuildMember member : members.values()) {
                member.normalize();
            }
            if (invites == null) {
                invites = new LinkedHashMap<>();
            }
            invites.values().removeIf(invite -> invite == null || invite.playerUuid == null || invite.playerUuid.isBlank());
            // When ownerUuid is empty, the first OWNER-role member in insertion order fills the
            // owner fields.
            if (ownerUuid == null || ownerUuid.isBlank()) {
                members.values().stream()
                        .filter(member -> Role.OWNER.id.equals(member.role))
                        .findFirst()
                        .ifPresent(member -> {
                            ownerUuid = member.uuid;
                            ownerName = member.name;
                        });
            }
        }

        /**
         * New collections, but the GuildMember and Invite objects are shared with the original.
         * createdAt is not copied and keeps its default.
         */
        GuildRecord copyShallow() {
            GuildRecord copy = new GuildRecord();
            copy.id = id;
            copy.name = name;
            copy.ownerUuid = ownerUuid;
            copy.ownerName = ownerName;
            copy.level = level;
            copy.xpIntoLevel = xpIntoLevel;
            copy.totalXp = totalXp;
            copy.totalCobbledollarsDonated = totalCobbledollarsDonated;
            copy.activeAura = activeAura;
            copy.activeBuffs = activeBuffs == null ? new ArrayList<>() : new ArrayList<>(activeBuffs);
            copy.members = new LinkedHashMap<>(members);
            copy.invites = new LinkedHashMap<>(invites);
            return copy;
        }
    }

    public static final class GuildMember {
        public String uuid = "";
        public String name = "";
        public String role = Role.MEMBER.id;
        public String joinedAt = "";

        /**
         * No-argument constructor that Gson uses when reading guilds.json.
         */
        GuildMember() {
        }

        GuildMember(String uuid, String name, String role, String joinedAt) {
            this.uuid = uuid;
            this.name = name;
            this.role = role;
            this.joinedAt = joinedAt;
        }

        /**
         * A blank name falls back to the id string, and any role other than owner or officer
         * becomes member.
         */
        void normalize() {
            if (name == null || name.isBlank()) {
                name = uuid;
            }
            if (!Role.OWNER.id.equals(role) && !Role.OFFICER.id.equals(role)) {
                role = Role.MEMBER.id;
            }
        }
    }

    /**
     * createdAt holds epoch milliseconds from System.currentTimeMillis, unlike the text timestamps
     * on guilds and members.
     */
    private static final class Invite {
        String playerUuid = "";
        String playerName = "";
        String inviterUuid = "";
        String inviterName = "";
        long createdAt = 0L;
    }

    /**
     * Keyed by GuildPeriods.currentKey, so a new day, week or month finds no record and
     * ensurePeriod builds one.
     */
    private static final class ProgressJson {
        Map<String, PeriodRecord> periods = new LinkedHashMap<>();
    }

    /**
     * startsAt and endsAt come from GuildPeriods when the record is created. periodKey feeds the
     * reroll seed in reconcileActiveGoalsWithTemplates.
     */
    private static final class PeriodRecord {
        String period = "daily";
        String periodKey = "";
        long startsAt;
        long endsAt;
        Map<String, ActiveGoal> goals = new LinkedHashMap<>();

        void normalize() {
            if (goals == null) {
                goals = new LinkedHashMap<>();
            }
            for (ActiveGoal goal : goals.values()) {
                if (goal != null) {
                    goal.normalize();
                }
            }
        }
    }

    /**
     * A goal picked for one period. progressByGuild holds each guild's capped count, and
     * completedGuilds records who has already been paid XP.
     */
    private static final class ActiveGoal {
        String id = "";
        String metric = "";
        String title = "";
        String description = "";
        String iconItemId = "";
        long target = 1L;
        long xpReward = 1L;
        Map<String, String> filters = new LinkedHashMap<>();
        Map<String, Long> progressByGuild = new LinkedHashMap<>();
        Set<String> completedGuilds = new LinkedHashSet<>();

        void normalize() {
            id = normalizeId(id);
            metric = normalizeId(metric);
            target = Math.max(1L, target);
            xpReward = Math.max(1L, xpReward);
            if (filters == null) {
                filters = new LinkedHashMap<>();
            }
            if (progressByGuild == null) {
                progressByGuild = new LinkedHashMap<>();
            }
            if (completedGuilds == null) {
                completedGuilds = new LinkedHashSet<>();
            }
        }
    }

    /**
     * The goal counts here only seed a new settings.json through defaultSettings. Goal limits are
     * read from GuildSettings.
     */
    private static final class GoalConfig {
        long seed = 1L;
        int dailyGoalCount = 3;
        int weeklyGoalCount = 4;
        int monthlyGoalCount = 5;
        List<GoalTemplate> templates = new ArrayList<>();

        void normalize() {
            dailyGoalCount = Math.max(1, dailyGoalCount);
            weeklyGoalCount = Math.max(1, weeklyGoalCount);
            monthlyGoalCount = Math.max(1, monthlyGoalCount);
            if (templates == null) {
                templates = new ArrayList<>();
            }
            templates.removeIf(template -> template == null || template.id == null || template.id.isBlank());
            for (GoalTemplate template : templates) {
                template.normalize();
            }
        }
    }

    private static final class GoalTemplate {
        String id = "";
        String metric = "";
        String title = "";
        String description = "";
        String iconItemId = "";
        List<String> periods = new ArrayList<>();
        Map<String, Range> targetRange = new LinkedHashMap<>();
        Map<String, Long> xpReward = new LinkedHashMap<>();
        Map<String, String> filters = new LinkedHashMap<>();

        void normalize() {
            id = normalizeId(id);
            metric = normalizeId(metric);
            if (title == null || title.isBlank()) {
                title = id;
            }
            if (description == null) {
                description = "";
            }
            if (iconItemId == null) {
                iconItemId = "";
            }
            if (periods == null || periods.isEmpty()) {
                periods = new ArrayList<>(List.of("daily", "weekly", "monthly"));
            } else {
                // Unknown names collapse to daily and duplicates are removed, so ["weekly",
                // "bogus", "daily"] becomes ["weekly", "daily"].
                periods = periods.stream().map(GuildStore::normalizePeriod).distinct().toList();
            }
            if (targetRange == null) {
                targetRange = new LinkedHashMap<>();
            }
            if (xpReward == null) {
                xpReward = new LinkedHashMap<>();
            }
            if (filters == null) {
                filters = new LinkedHashMap<>();
            }
        }
    }

    /**
     * Inclusive bounds. Callers raise min to 1 and max to min, so a stored 0–0 acts as 1–1.
     */
    private static final class Range {
        long min = 1L;
        long max = 1L;

        Range() {
        }

        Range(long min, long max) {
            this.min = min;
            this.max = max;
        }
    }

    private static final class GuildSettings {
        int baseMaxGuildMembers = 10;
        int guildMemberIncreaseEveryLevels = 3;
        int guildMembersPerIncrease = 1;
        int maxGuildMembersCap = 30;
        int buffEffectRefreshTicks = 100;
        int buffEffectDurationTicks = 240;
        int dailyGoalLimit = 3;
        int weeklyGoalLimit = 4;
        int monthlyGoalLimit = 5;

        /**
         * The clamps chain. The member cap is never below the base, and the effect duration is
         * never shorter than the refresh interval, so refresh 100 with duration 50 becomes
         * duration 100.
         */
        void normalize() {
            baseMaxGuildMembers = clampInt(baseMaxGuildMembers, 1, 200);
            guildMemberIncreaseEveryLevels = clampInt(guildMemberIncreaseEveryLevels, 1, 1000);
            guildMembersPerIncrease = clampInt(guildMembersPerIncrease, 0, 200);
            maxGuildMembersCap = clampInt(maxGuildMembersCap, baseMaxGuildMembers, 500);
            buffEffectRefreshTicks = clampInt(buffEffectRefreshTicks, 20, 72000);
            buffEffectDurationTicks = clampInt(buffEffectDurationTicks, buffEffectRefreshTicks, 72000);
            dailyGoalLimit = clampInt(dailyGoalLimit, 1, 64);
            weeklyGoalLimit = clampInt(weeklyGoalLimit, 1, 64);
            monthlyGoalLimit = clampInt(monthlyGoalLimit, 1, 64);
        }
    }
}
