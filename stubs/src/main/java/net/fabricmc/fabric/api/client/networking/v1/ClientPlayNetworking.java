// Stand-in for Fabric API's ClientPlayNetworking: client receivers of server payloads, and payloads the active
// client sends to its player on the server (printed as [c2s <player>] <id>) through their codecs.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import stubhost.HostLog;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }

    private record ReceiveContext(class_310 client, class_746 player) implements Context {
    }

    /** False when the id has a receiver already; the id must be registered with playS2C first. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type + ": no play S2C payload type has that id");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Whether the server takes this payload from the active client: it is in game and the server has a receiver. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1724 != null && ServerPlayNetworking.hasReceiver(type);
    }

    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            throw new IllegalStateException("Cannot send a payload while not in game");
        }
        class_3222 player = client.field_1724.serverPlayer();
        class_8710 received = PayloadTypeRegistry.playC2S().transfer(payload);
        HostLog.print("[c2s " + player.method_7334().getName() + "] " + payload.method_56479());
        ServerPlayNetworking.receive(player, received);
    }

    /** Stand-in: whether the client side has a receiver for the id. */
    public static boolean hasReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.containsKey(type.comp_2242());
    }

    /**
     * Stand-in: hands a payload that arrived for this client to its receiver, with this client active while the
     * receiver runs; one without a receiver is dropped.
     */
    public static void receive(class_310 client, class_8710 payload) {
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler == null) {
            return;
        }
        client.asActive(() -> handler.receive(payload, new ReceiveContext(client, client.field_1724)));
    }
}
