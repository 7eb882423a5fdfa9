// Stand-in for CobbleDollars' BuyPacket: the client buys a shop offer (its index in the shop) a number of times.
package fr.harmex.cobbledollars.common.network.packets.c2s;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BuyPacket(int offerIndex, int amount) implements class_8710 {
    public static final class_8710.class_9154<BuyPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobbledollars", "buy"));
    public static final class_9139<class_9129, BuyPacket> CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.offerIndex());
                buf.method_10804(packet.amount());
            },
            buf -> new BuyPacket(buf.method_10816(), buf.method_10816()));

    public void sendToServer() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
