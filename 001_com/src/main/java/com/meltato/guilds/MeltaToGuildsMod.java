/*
 * Wires the guild feature into the server at start-up: it registers both custom packet types,
 * hands incoming guild actions to GuildService, loads guild data when the server has started and
 * saves it while it stops, runs GuildBuffs.tick at the end of every server tick, and registers
 * commands and event hooks.
 */
package com.meltato.guilds;

import com.meltato.guilds.network.GuildActionPayload;
import com.meltato.guilds.network.OpenGuildPayload;
import com.meltato.guilds.server.GuildBuffs;
import com.meltato.guilds.server.GuildCommands;
import com.meltato.guilds.server.GuildEvents;
import com.meltato.guilds.server.GuildService;
import com.meltato.guilds.server.GuildStore;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MeltaToGuildsMod implements ModInitializer {
	public static final String MOD_ID = "meltato_guilds";
	public static final Logger LOGGER = LoggerFactory.getLogger("MeltaToGuilds");

	@Override
	public void onInitialize() {
		// Each payload type is registered with its codec before the receiver below is set up for
		// the client-to-server type.
		PayloadTypeRegistry.playS2C().register(OpenGuildPayload.TYPE, OpenGuildPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(GuildActionPayload.TYPE, GuildActionPayload.CODEC);

		// The action is queued with server.execute rather than handled inside the network
		// callback, so GuildService.handleAction runs on the server's own executor.
		ServerPlayNetworking.registerGlobalReceiver(GuildActionPayload.TYPE, (payload, context) ->
			context.server().execute(() -> GuildService.handleAction(context.player(), payload))
		);

		ServerLifecycleEvents.SERVER_STARTED.register(server -> GuildStore.loadAll());
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> GuildStore.saveAll());
		ServerTickEvents.END_SERVER_TICK.register(GuildBuffs::tick);

		GuildCommands.register();
		GuildEvents.register();
	}
}
