package com.meltato.selllimits;

import com.meltato.selllimits.network.SellLimitSnapshotPayload;
import com.meltato.selllimits.network.SellLimitSnapshotRequestPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Registers and sends client snapshots for sell-limit progress UI.
 */
public final class SellLimitNetworking {

	private SellLimitNetworking() {
	}

	/**
	 * Registers custom payload types.
	 */
	public static void registerPayloadTypes() {
		// Both directions are registered here: the client sends the request type and the server
		// sends the snapshot type. Each type is registered before any receiver or send uses it.
		PayloadTypeRegistry.playC2S()
			.register(SellLimitSnapshotRequestPayload.TYPE, SellLimitSnapshotRequestPayload.CODEC);
		PayloadTypeRegistry.playS2C()
			.register(SellLimitSnapshotPayload.TYPE, SellLimitSnapshotPayload.CODEC);
	}

	/**
	 * Handles client requests for a fresh sell-limit snapshot.
	 */
	public static void registerServerReceivers() {
		// The send is queued as a server task, so the snapshot is built on the server thread.
		ServerPlayNetworking.registerGlobalReceiver(SellLimitSnapshotRequestPayload.TYPE, (payload, context) ->
			context.server().execute(() -> sendSnapshot(context.player())));
	}

	/**
	 * Sends one sell-limit snapshot to a player whose client can receive it.
	 */
	public static void sendSnapshot(class_3222 player) {
		// A null player, or a client that has not registered the snapshot channel, gets nothing
		// and causes no error.
		if (player == null || !ServerPlayNetworking.canSend(player, SellLimitSnapshotPayload.TYPE)) {
			return;
		}

		ServerPlayNetworking.send(player, SellLimitSnapshotPayload.forPlayer(player));
	}
}
