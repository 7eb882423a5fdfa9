/*
 * Turns guild actions sent by a client into GuildStore calls, and answers each one by rebuilding
 * the player's whole guild view. handleAction picks a branch from the action string, runs the
 * matching store operation and passes its message and success flag to openGui. openGui sends a
 * snapshot payload when the client has registered OpenGuildPayload, and otherwise falls back to a
 * single text component. snapshot gathers guild, members, goals, buffs, pending invites and invite
 * candidates into one OpenGuildPayload. The sendResult overloads give other callers a colored text
 * result instead of a GUI refresh.
 */
package com.meltato.guilds.server;

import com.meltato.command.MeltaToPermissions;
import com.meltato.guilds.network.GuildActionPayload;
import com.meltato.guilds.network.OpenGuildPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class GuildService {
    private GuildService() {
    }

    /**
     * Every action ends in a call to openGui, so the client always gets a fresh snapshot. A failed
     * result is shown as an error because the flag passed is the negation of success.
     */
    public static void handleAction(class_3222 player, GuildActionPayload payload) {
        // A null action becomes "", which matches no case and falls to the default branch,
        // reopening the view with no status.
        String action = payload.action() == null ? "" : payload.action();
        switch (action) {
            case "open", "refresh" -> openGui(player, "", false);
            case "create" -> {
                GuildStore.CreateResult result = GuildStore.createGuild(player, payload.target());
                openGui(player, result.message(), !result.success());
            }
            case "invite" -> {
                // The target may be a UUID string or a player name (see findOnlinePlayer). An
                // unknown or offline target stops here, before GuildStore is touched.
                class_3222 target = findOnlinePlayer(player, payload.target());
                if (target == null) {
                    openGui(player, "That player is not online.", true);
                    return;
                }
                GuildStore.ActionResult result = GuildStore.invite(player, target);
                // Only a successful invite sends a notice to the invited player. The inviter gets
                // the refreshed view either way.
                if (result.success()) {
                    target.method_43496(class_2561.method_43470(player.method_7334().getName() + " invited you to a guild.")
                            .method_27692(class_124.field_1065));
                }
                openGui(player, result.message(), !result.success());
            }
            case "accept_invite" -> {
                GuildStore.ActionResult result = GuildStore.acceptInvite(player, payload.target());
                openGui(player, result.message(), !result.success());
            }
            case "leave" -> {
                GuildStore.ActionResult result = GuildStore.leave(player);
                openGui(player, result.message(), !result.success());
            }
            case "kick" -> {
                GuildStore.ActionResult result = GuildStore.kick(player, payload.target());
                openGui(player, result.message(), !result.success());
            }
            case "promote" -> {
                GuildStore.ActionResult result = GuildStore.promote(player, payload.target());
                openGui(player, result.message(), !result.success());
            }
            case "demote" -> {
                GuildStore.ActionResult result = GuildStore.demote(player, payload.target());
                openGui(player, result.message(), !result.success());
            }
            case "disband" -> {
                GuildStore.ActionResult result = GuildStore.disband(player);
                openGui(player, result.message(), !result.success());
            }
            case "donate" -> {
                // Text that does not parse as a long becomes 0 here, so "abc" or an overflowing
                // number reaches GuildStore.donate as an amount of 0. Any range check is left to
                // the store.
                long amount = parseLong(payload.target(), 0L);
                GuildStore.DonateResult result = GuildStore.donate(player, amount);
                openGui(player, result.message(), !result.success());
            }
            case "toggle_buff" -> {
                GuildStore.ActionResult result = GuildStore.toggleBuff(player, payload.target());
                openGui(player, result.message(), !result.success());
            }
            case "admin_reroll" -> {
                // Permission is checked here, not in the store. Without the "meltato.guilds.admin"
                // node or level 2, forceReroll is never called.
                if (!MeltaToPermissions.has(player, "meltato.guilds.admin", 2)) {
                    openGui(player, "You do not have permission to reroll guild goals.", true);
                    return;
                }
                GuildStore.ActionResult result = GuildStore.forceReroll(payload.target());
                openGui(player, result.message(), !result.success());
            }
            default -> openGui(player, "", false);
        }
    }

    /**
     * The fallback path calls isBlank on statusMessage, so callers must pass a non-null message. A
     * blank one is replaced by a note that the GUI is unavailable, and the style depends on
     * statusIsError.
     */
    public static void openGui(class_3222 player, String statusMessage, boolean statusIsError) {
        if (ServerPlayNetworking.canSend(player, OpenGuildPayload.TYPE)) {
            ServerPlayNetworking.send(player, snapshot(player, statusMessage, statusIsError));
            return;
        }
        player.method_43496(class_2561.method_43470(statusMessage.isBlank() ? "Guild GUI is not available on this client." : statusMessage)
                .method_27692(statusIsError ? class_124.field_1061 : class_124.field_1054));
    }

    public static OpenGuildPayload snapshot(class_3222 player, String statusMessage, boolean statusIsError) {
        // loadAll runs at the start of every snapshot, so each read below comes after it.
        GuildStore.loadAll();
        String playerUuid = player.method_5667().toString();
        GuildStore.GuildRecord guild = GuildStore.guildFor(playerUuid);
        // Without a guild, role stays "", canManage stays false and members stays empty. The
        // payload fields further down fall back to 0 or "".
        boolean inGuild = guild != null;
        String role = "";
        boolean canManage = false;
        List<OpenGuildPayload.MemberEntry> members = new java.util.ArrayList<>();
        if (guild != null) {
            GuildStore.GuildMember self = guild.members.get(playerUuid);
            // A player missing from their own guild's member map gets an empty role label instead
            // of causing a failure.
            role = self == null ? "" : GuildStore.Role.label(self.role);
            canManage = GuildStore.canManage(guild, playerUuid);
            // Members are ranked owner 0, officer 1 and anyone else 2. The stream sort is stable,
            // so members with the same rank keep the map's iteration order.
            for (GuildStore.GuildMember member : guild.members.values().stream()
                    .sorted(Comparator.comparing(entry -> entry.role.equals(GuildStore.Role.OWNER.id) ? 0 : entry.role.equals(GuildStore.Role.OFFICER.id) ? 1 : 2))
                    .toList()) {
                // Each stored member uuid is parsed with UUID.fromString, so it must be in
                // standard UUID form. A member counts as online when the method_14602 lookup
                // returns non-null for that UUID.
                boolean online = player.field_13995.method_3760().method_14602(UUID.fromString(member.uuid)) != null;
                members.add(new OpenGuildPayload.MemberEntry(member.uuid, member.name, GuildStore.Role.label(member.role), online));
            }
        }
        // activeGoalsFor and buffsFor receive guild even when it is null. Their results are copied
        // field by field into payload entries, and GuildPeriods turns each goal period into a
        // label.
        List<OpenGuildPayload.GoalEntry> goalEntries = GuildStore.activeGoalsFor(guild).stream()
                .map(goal -> new OpenGuildPayload.GoalEntry(
                        GuildPeriods.label(goal.period()),
                        goal.id(),
                        goal.title(),
                        goal.description(),
                        goal.iconItemId(),
                        goal.progress(),
                        goal.target(),
                        goal.xpReward(),
                        goal.completed()
                ))
                .toList();
        List<OpenGuildPayload.BuffEntry> buffEntries = GuildBuffs.buffsFor(guild).stream()
                .map(buff -> new OpenGuildPayload.BuffEntry(
                        buff.id(),
                        buff.title(),
                        buff.description(),
                        buff.unlockLevel(),
                        buff.unlocked(),
                        buff.active(),
                        buff.selectable()
                ))
                .toList();
        // Pending invites are looked up by the player's own UUID, so they are listed whether or
        // not the player is already in a guild.
        List<OpenGuildPayload.PendingInviteEntry> inviteEntries = GuildStore.pendingInvitesFor(playerUuid).stream()
                .map(invite -> new OpenGuildPayload.PendingInviteEntry(
                        invite.guildId(),
                        invite.guildName(),
                        invite.inviterName(),
                        invite.memberCount(),
                        invite.maxMembers()
                ))
                .toList();
        // Candidates stay empty unless the player is in a guild, may manage it, and the guild is
        // below its member cap. For example, 5 members with a maxMembers(level) of 5 offers
        // nobody.
        List<OpenGuildPayload.InviteCandidateEntry> inviteCandidates = List.of();
        if (guild != null && canManage && guild.members.size() < GuildStore.maxMembers(guild.level)) {
            // From the players in method_14571, the filters drop the requester, anyone already in
            // a guild and anyone this guild already has a pending invite for. The rest are sorted
            // by name, ignoring case.
            inviteCandidates = player.field_13995.method_3760().method_14571().stream()
                    .filter(candidate -> !candidate.method_5667().toString().equals(playerUuid))
                    .filter(candidate -> GuildStore.guildFor(candidate.method_5667().toString()) == null)
                    .filter(candidate -> !GuildStore.hasPendingInvite(guild, candidate.method_5667().toString()))
                    .sorted(Comparator.comparing(candidate -> candidate.method_7334().getName(), String.CASE_INSENSITIVE_ORDER))
                    .map(candidate -> new OpenGuildPayload.InviteCandidateEntry(candidate.method_5667().toString(), candidate.method_7334().getName()))
                    .toList();
        }
        // Active buff ids travel as one comma-joined string, so ids "speed" and "luck" become
        // "speed,luck". A null status message becomes "".
        return new OpenGuildPayload(
                player.method_7334().getName(),
                playerUuid,
                inGuild,
                guild == null ? "" : guild.id,
                guild == null ? "" : guild.name,
                role,
                guild == null ? 0 : guild.level,
                guild == null ? 0L : guild.xpIntoLevel,
                guild == null ? 0L : GuildStore.xpToNext(guild.level),
                guild == null ? 0L : guild.totalXp,
                guild == null ? 0 : guild.members.size(),
                guild == null ? 0 : GuildStore.maxMembers(guild.level),
                guild == null ? "" : String.join(",", GuildStore.activeBuffIds(guild)),
                canManage,
                MeltaToPermissions.has(player, "meltato.guilds.admin", 2),
                statusMessage == null ? "" : statusMessage,
                statusIsError,
                goalEntries,
                members,
                buffEntries,
                inviteEntries,
                inviteCandidates
        );
    }

    /**
     * The three sendResult overloads differ only in the result type. The message is styled with
     * field_1060 on success and field_1061 on failure.
     */
    public static void sendResult(class_3222 player, GuildStore.ActionResult result) {
        player.method_43496(class_2561.method_43470(result.message())
                .method_27692(result.success() ? class_124.field_1060 : class_124.field_1061));
    }

    public static void sendResult(class_3222 player, GuildStore.CreateResult result) {
        player.method_43496(class_2561.method_43470(result.message())
                .method_27692(result.success() ? class_124.field_1060 : class_124.field_1061));
    }

    public static void sendResult(class_3222 player, GuildStore.DonateResult result) {
        player.method_43496(class_2561.method_43470(result.message())
                .method_27692(result.success() ? class_124.field_1060 : class_124.field_1061));
    }

    /**
     * The value is trimmed before parsing, so " 250 " gives 250. Null, blank, non-numeric text
     * such as "1e3", and values beyond the long range all throw NumberFormatException and return
     * fallback.
     */
    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value == null ? "" : value.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Returns null for a blank selector. The selector is first tried as a UUID: non-UUID text
     * throws IllegalArgumentException, which is swallowed, and a valid UUID that matches nobody
     * also falls through. The name search then returns the first player in method_14571 whose name
     * matches, ignoring case.
     */
    private static class_3222 findOnlinePlayer(class_3222 actor, String selector) {
        String safeSelector = selector == null ? "" : selector.trim();
        if (safeSelector.isBlank()) {
            return null;
        }
        try {
            class_3222 byUuid = actor.field_13995.method_3760().method_14602(UUID.fromString(safeSelector));
            if (byUuid != null) {
                return byUuid;
            }
        } catch (IllegalArgumentException ignored) {
        }
        for (class_3222 candidate : actor.field_13995.method_3760().method_14571()) {
            if (candidate.method_7334().getName().equalsIgnoreCase(safeSelector)) {
                return candidate;
            }
        }
        return null;
    }
}
