/*
 * Supplies guild stats for player cards to an external hub mod, registered through reflection
 * under the id meltato_guilds. For a player in a guild, statsFor returns four maps in a fixed
 * order: guild name, level, role and total XP; a player without a guild gets an empty list.
 */
package com.meltato.guilds.compat;

import com.meltato.guilds.server.GuildStore;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_3222;

public final class MeltaToHubGuildsProviderPlugin {
	public void registerMeltaToHub(Object registrar) {
		try {
			Method registerCardStatProvider = registrar.getClass().getMethod("registerCardStatProvider", String.class, Function.class);
			registerCardStatProvider.invoke(registrar, "meltato_guilds", (Function<class_3222, List>) this::statsFor);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to register Guilds Trainer Card providers.", e);
		}
	}

	private List<Map<String, Object>> statsFor(class_3222 player) {
		GuildStore.GuildRecord guild = GuildStore.guildFor(player.method_5667().toString());
		// No guild yields no card stats at all rather than blank entries.
		if (guild == null) return List.of();
		GuildStore.GuildMember member = guild.members.get(player.method_5667().toString());
		// A player missing from the guild's member map falls back to the plain label Member.
		String role = member == null ? "Member" : GuildStore.Role.label(member.role);
		// US integer formatting groups thousands with commas, e.g. a totalXp of 1234567 becomes
		// 1,234,567.
		String formatted = NumberFormat.getIntegerInstance(Locale.US).format(guild.totalXp);
		return List.of(
			stat("meltato_guilds:stat/guild", "Guilds", "Guild", guild.name),
			stat("meltato_guilds:stat/level", "Guilds", "Guild Level", String.valueOf(guild.level)),
			stat("meltato_guilds:stat/role", "Guilds", "Guild Role", role),
			stat("meltato_guilds:stat/xp", "Guilds", "Guild XP", formatted)
		);
	}

	/**
	 * LinkedHashMap keeps the keys in insertion order: id, source, label, value.
	 */
	private static Map<String, Object> stat(String id, String source, String label, String value) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("id", id);
		map.put("source", source);
		map.put("label", label);
		map.put("value", value);
		return map;
	}
}
