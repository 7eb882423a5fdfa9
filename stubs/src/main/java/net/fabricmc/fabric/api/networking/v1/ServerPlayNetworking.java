// Stand-in for Fabric API's ServerPlayNetworking: server receivers of client payloads, and payloads sent to a
// player's client (printed as [s2c <player>] <id>) through their codecs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import stubhost.HostLog;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }

    private record ReceiveContext(class_3222 player, MinecraftServer server) implements Context {
    }

    /** False when the id has a receiver already; the id must be registered with playC2S first. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type + ": no play C2S payload type has that id");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Whether the player's client takes this payload: the player has the mod's client and it has a receiver for the id. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return class_310.forPlayer(player) != null && ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().transfer(payload);
        HostLog.print("[s2c " + player.method_7334().getName() + "] " + payload.method_56479());
        class_310 client = class_310.forPlayer(player);
        if (client != null) {
            ClientPlayNetworking.receive(client, received);
        }
    }

    /** Stand-in: whether the server has a receiver for the id. */
    public static boolean hasReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.containsKey(type.comp_2242());
    }

    /** Stand-in: hands a payload that arrived from the player's client to its receiver; one without a receiver is dropped. */
    public static void receive(class_3222 player, class_8710 payload) {
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) {
            handler.receive(payload, new ReceiveContext(player, player.method_5682()));
        }
    }
}
