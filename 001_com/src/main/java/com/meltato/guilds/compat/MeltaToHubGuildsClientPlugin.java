/*
 * Adds a Guilds entry to an external hub mod, reached only through reflection, so no compile-time
 * link to its registrar type is needed. The entry's Runnable asks the server through the guild
 * action channel when that channel can send, and otherwise opens a local placeholder GuildScreen.
 */
package com.meltato.guilds.compat;

import com.meltato.guilds.client.GuildScreen;
import com.meltato.guilds.network.GuildActionPayload;
import com.meltato.guilds.network.OpenGuildPayload;

import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class MeltaToHubGuildsClientPlugin {
	public void registerMeltaToHub(Object registrar) {
		try {
			// The registrar must expose a public registerModule taking four strings and a
			// Runnable; any lookup or invocation failure is rethrown as IllegalStateException.
			Method registerModule = registrar.getClass().getMethod("registerModule", String.class, String.class, String.class, String.class, Runnable.class);
			registerModule.invoke(
				registrar,
				"meltato_guilds",
				"Guilds",
				"Create a guild, complete shared goals, level up, and manage passive buffs.",
				"minecraft:white_banner",
				(Runnable) () -> class_310.method_1551().execute(MeltaToHubGuildsClientPlugin::openGuilds)
			);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to register Guilds with Trainer Hub.", e);
		}
	}

	private static void openGuilds() {
		class_310 client = class_310.method_1551();
		if (ClientPlayNetworking.canSend(GuildActionPayload.TYPE)) {
			ClientPlayNetworking.send(GuildActionPayload.open());
			return;
		}
		// The placeholder fills only the player's name, marks the player as not in a guild, sets
		// an error status message and leaves all five lists empty.
		client.method_1507(new GuildScreen(new OpenGuildPayload(
			client.method_1548().method_1676(),
			"",
			false,
			"",
			"",
			"",
			0,
			0L,
			0L,
			0L,
			0,
			0,
			"",
			false,
			false,
			"Guilds are not available on this server.",
			true,
			List.of(),
			List.of(),
			List.of(),
			List.of(),
			List.of()
		)));
	}
}
