package com.meltato.selllimits.client;

import com.meltato.selllimits.network.SellLimitSnapshotPayload;
import com.meltato.selllimits.network.SellLimitSnapshotRequestPayload;

import fr.harmex.cobbledollars.common.client.gui.screen.BankScreen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Client-side bootstrap for sell-limit UI integration.
 */
public final class MeltaToSellLimitsClient {

	private MeltaToSellLimitsClient() {
	}

	/**
	 * Registers client receivers for synced sell-limit state.
	 */
	public static void initialize() {
		// State updates and screen access are queued onto the client thread, where screens are
		// handled.
		ClientPlayNetworking.registerGlobalReceiver(SellLimitSnapshotPayload.TYPE, (payload, context) ->
			context.client().execute(() -> {
				SellLimitClientState.update(payload);
				// The refresh runs after the update, so the estimator reads the new snapshot.
				refreshOpenBankScreen(context.client());
			}));
	}

	/**
	 * Requests a sell-limit snapshot only if the server accepts the request.
	 */
	public static void requestSnapshot() {
		// When the server has not registered the request channel, no request is sent and no error
		// is raised.
		if (ClientPlayNetworking.canSend(SellLimitSnapshotRequestPayload.TYPE)) {
			ClientPlayNetworking.send(SellLimitSnapshotRequestPayload.INSTANCE);
		}
	}

	/**
	 * Reapplies the estimated sell value if the Cobbledollars bank is already open.
	 */
	private static void refreshOpenBankScreen(class_310 client) {
		// Only an open BankScreen is refreshed. Any other screen is left untouched.
		if (client.field_1755 instanceof BankScreen bankScreen) {
			SellLimitClientBankEstimator.applyLimitedPrice(bankScreen);
		}
	}
}
