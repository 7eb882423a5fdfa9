/*
 * Registers a client receiver that queues GuildScreen.receivePayload on the client's executor for
 * each incoming open-guild payload.
 */
package com.meltato.guilds.client;

import com.meltato.guilds.network.OpenGuildPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class MeltaToGuildsClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ClientPlayNetworking.registerGlobalReceiver(OpenGuildPayload.TYPE, (payload, context) ->
			context.client().execute(() -> GuildScreen.receivePayload(payload))
		);
	}
}
