/*
 * Bundles what the client guild screen shows into one server-to-client packet: the player's
 * identity, guild membership and role, level and XP figures, member counts, a buff summary,
 * permission flags, a status message, and five lists of goals, members, buffs, pending invites and
 * invite candidates. The codec writes a fixed header of scalar fields and then each list as a
 * count followed by its entries, and decode reads the same sequence back. Lists are truncated to
 * per-list limits on write, and received counts are clamped to the same limits on read.
 */
package com.meltato.guilds.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenGuildPayload(
	String playerName,
	String playerUuid,
	boolean inGuild,
	String guildId,
	String guildName,
	String playerRole,
	int level,
	long xpIntoLevel,
	long xpToNextLevel,
	long totalXp,
	int memberCount,
	int maxMembers,
	String activeBuffsSummary,
	boolean canManage,
	boolean canSeeAdmin,
	String statusMessage,
	boolean statusIsError,
	List<GoalEntry> goals,
	List<MemberEntry> members,
	List<BuffEntry> buffs,
	List<PendingInviteEntry> pendingInvites,
	List<InviteCandidateEntry> inviteCandidates
) implements class_8710 {
	/**
	 * Per-list entry limits shared by the writer, which truncates, and the reader, which clamps
	 * the received count.
	 */
	private static final int MAX_GOALS = 64;
	private static final int MAX_MEMBERS = 64;
	private static final int MAX_BUFFS = 32;
	private static final int MAX_INVITES = 32;
	private static final int MAX_INVITE_CANDIDATES = 64;
	public static final class_8710.class_9154<OpenGuildPayload> TYPE =
		new class_8710.class_9154<>(class_2960.method_60655("meltato_guilds", "open_guild"));

	public static final class_9139<class_9129, OpenGuildPayload> CODEC =
		new class_9139<>() {
			@Override
			public void encode(class_9129 buffer, OpenGuildPayload payload) {
				// Header fields must be written in exactly this order, each with the same numeric
				// argument used in decode; changing one side alone shifts every later field out of
				// alignment.
				buffer.method_10788(payload.playerName, 64);
				buffer.method_10788(payload.playerUuid, 48);
				buffer.method_52964(payload.inGuild);
				buffer.method_10788(payload.guildId, 64);
				buffer.method_10788(payload.guildName, 64);
				buffer.method_10788(payload.playerRole, 32);
				buffer.method_10804(payload.level);
				buffer.method_10791(payload.xpIntoLevel);
				buffer.method_10791(payload.xpToNextLevel);
				buffer.method_10791(payload.totalXp);
				buffer.method_10804(payload.memberCount);
				buffer.method_10804(payload.maxMembers);
				buffer.method_10788(payload.activeBuffsSummary, 64);
				buffer.method_52964(payload.canManage);
				buffer.method_52964(payload.canSeeAdmin);
				buffer.method_10788(payload.statusMessage, 256);
				buffer.method_52964(payload.statusIsError);
				// The lists follow the header in the fixed order goals, members, buffs, pending
				// invites, invite candidates.
				writeGoals(buffer, payload.goals);
				writeMembers(buffer, payload.members);
				writeBuffs(buffer, payload.buffs);
				writePendingInvites(buffer, payload.pendingInvites);
				writeInviteCandidates(buffer, payload.inviteCandidates);
			}

			@Override
			public OpenGuildPayload decode(class_9129 buffer) {
				// Java evaluates constructor arguments left to right, so these reads happen in the
				// record's component order, which matches the write order in encode.
				return new OpenGuildPayload(
					buffer.method_10800(64),
					buffer.method_10800(48),
					buffer.readBoolean(),
					buffer.method_10800(64),
					buffer.method_10800(64),
					buffer.method_10800(32),
					buffer.method_10816(),
					buffer.method_10792(),
					buffer.method_10792(),
					buffer.method_10792(),
					buffer.method_10816(),
					buffer.method_10816(),
					buffer.method_10800(64),
					buffer.readBoolean(),
					buffer.readBoolean(),
					buffer.method_10800(256),
					buffer.readBoolean(),
					readGoals(buffer),
					readMembers(buffer),
					readBuffs(buffer),
					readPendingInvites(buffer),
					readInviteCandidates(buffer)
				);
			}
		};

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	/**
	 * Writes the count of the capped list and then each goal's nine fields; e.g. 70 goals are sent
	 * as a count of 64 followed by the first 64 entries.
	 */
	private static void writeGoals(class_9129 buffer, List<GoalEntry> goals) {
		List<GoalEntry> capped = cap(goals, MAX_GOALS);
		buffer.method_10804(capped.size());
		for (GoalEntry goal : capped) {
			buffer.method_10788(goal.period, 16);
			buffer.method_10788(goal.id, 96);
			buffer.method_10788(goal.title, 96);
			buffer.method_10788(goal.description, 160);
			buffer.method_10788(goal.iconItemId, 96);
			buffer.method_10791(goal.progress);
			buffer.method_10791(goal.target);
			buffer.method_10791(goal.xpReward);
			buffer.method_52964(goal.completed);
		}
	}

	private static List<GoalEntry> readGoals(class_9129 buffer) {
		// Because writeGoals caps at the same limit, counts from encode pass unchanged; the clamp
		// bounds the loop and the ArrayList capacity, and a negative count yields an empty list.
		int size = clampSize(buffer.method_10816(), MAX_GOALS);
		List<GoalEntry> goals = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			goals.add(new GoalEntry(
				buffer.method_10800(16),
				buffer.method_10800(96),
				buffer.method_10800(96),
				buffer.method_10800(160),
				buffer.method_10800(96),
				buffer.method_10792(),
				buffer.method_10792(),
				buffer.method_10792(),
				buffer.readBoolean()
			));
		}
		return goals;
	}

	private static void writeMembers(class_9129 buffer, List<MemberEntry> members) {
		List<MemberEntry> capped = cap(members, MAX_MEMBERS);
		buffer.method_10804(capped.size());
		for (MemberEntry member : capped) {
			buffer.method_10788(member.uuid, 48);
			buffer.method_10788(member.name, 64);
			buffer.method_10788(member.role, 32);
			buffer.method_52964(member.online);
		}
	}

	private static List<MemberEntry> readMembers(class_9129 buffer) {
		int size = clampSize(buffer.method_10816(), MAX_MEMBERS);
		List<MemberEntry> members = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			members.add(new MemberEntry(
				buffer.method_10800(48),
				buffer.method_10800(64),
				buffer.method_10800(32),
				buffer.readBoolean()
			));
		}
		return members;
	}

	/**
	 * The three flags are read back in the same order, unlocked, active, selectable, so swapping
	 * them on one side only would mix them up without any error.
	 */
	private static void writeBuffs(class_9129 buffer, List<BuffEntry> buffs) {
		List<BuffEntry> capped = cap(buffs, MAX_BUFFS);
		buffer.method_10804(capped.size());
		for (BuffEntry entry : capped) {
			buffer.method_10788(entry.id, 64);
			buffer.method_10788(entry.title, 96);
			buffer.method_10788(entry.description, 180);
			buffer.method_10804(entry.unlockLevel);
			buffer.method_52964(entry.unlocked);
			buffer.method_52964(entry.active);
			buffer.method_52964(entry.selectable);
		}
	}

	private static List<BuffEntry> readBuffs(class_9129 buffer) {
		int size = clampSize(buffer.method_10816(), MAX_BUFFS);
		List<BuffEntry> buffs = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			buffs.add(new BuffEntry(
				buffer.method_10800(64),
				buffer.method_10800(96),
				buffer.method_10800(180),
				buffer.method_10816(),
				buffer.readBoolean(),
				buffer.readBoolean(),
				buffer.readBoolean()
			));
		}
		return buffs;
	}

	/**
	 * Each invite carries guild id and name, inviter name, and the guild's member count and limit,
	 * with at most MAX_INVITES entries.
	 */
	private static void writePendingInvites(class_9129 buffer, List<PendingInviteEntry> invites) {
		List<PendingInviteEntry> capped = cap(invites, MAX_INVITES);
		buffer.method_10804(capped.size());
		for (PendingInviteEntry invite : capped) {
			buffer.method_10788(invite.guildId, 64);
			buffer.method_10788(invite.guildName, 64);
			buffer.method_10788(invite.inviterName, 64);
			buffer.method_10804(invite.memberCount);
			buffer.method_10804(invite.maxMembers);
		}
	}

	private static List<PendingInviteEntry> readPendingInvites(class_9129 buffer) {
		int size = clampSize(buffer.method_10816(), MAX_INVITES);
		List<PendingInviteEntry> invites = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			invites.add(new PendingInviteEntry(
				buffer.method_10800(64),
				buffer.method_10800(64),
				buffer.method_10800(64),
				buffer.method_10816(),
				buffer.method_10816()
			));
		}
		return invites;
	}

	/**
	 * Candidates send only uuid and name, at most MAX_INVITE_CANDIDATES per payload.
	 */
	private static void writeInviteCandidates(class_9129 buffer, List<InviteCandidateEntry> candidates) {
		List<InviteCandidateEntry> capped = cap(candidates, MAX_INVITE_CANDIDATES);
		buffer.method_10804(capped.size());
		for (InviteCandidateEntry candidate : capped) {
			buffer.method_10788(candidate.uuid, 48);
			buffer.method_10788(candidate.name, 64);
		}
	}

	private static List<InviteCandidateEntry> readInviteCandidates(class_9129 buffer) {
		int size = clampSize(buffer.method_10816(), MAX_INVITE_CANDIDATES);
		List<InviteCandidateEntry> candidates = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			candidates.add(new InviteCandidateEntry(
				buffer.method_10800(48),
				buffer.method_10800(64)
			));
		}
		return candidates;
	}

	/**
	 * Returns an empty immutable list for null or empty input, the list itself when within the
	 * limit, and otherwise a subList view of the first max entries; e.g. 40 buffs with max 32 keep
	 * indices 0 to 31.
	 */
	private static <T> List<T> cap(List<T> values, int max) {
		if (values == null || values.isEmpty()) return List.of();
		return values.size() > max ? values.subList(0, max) : values;
	}

	/**
	 * Clamps a received count into 0..max; with max 64, -5 becomes 0, 10 stays 10 and 500 becomes
	 * 64.
	 */
	private static int clampSize(int size, int max) {
		return Math.max(0, Math.min(max, size));
	}

	/**
	 * The component order here is the order writeGoals and readGoals use for each goal.
	 */
	public record GoalEntry(
		String period,
		String id,
		String title,
		String description,
		String iconItemId,
		long progress,
		long target,
		long xpReward,
		boolean completed
	) {
	}

	public record MemberEntry(String uuid, String name, String role, boolean online) {
	}

	public record BuffEntry(String id, String title, String description, int unlockLevel, boolean unlocked, boolean active, boolean selectable) {
	}

	public record PendingInviteEntry(String guildId, String guildName, String inviterName, int memberCount, int maxMembers) {
	}

	public record InviteCandidateEntry(String uuid, String name) {
	}
}
