// Stand-in for CobbleDollars' SellPacket: the client asks to sell what lies in its open bank.
package fr.harmex.cobbledollars.common.network.packets.c2s;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SellPacket() implements class_8710 {
    public static final class_8710.class_9154<SellPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobbledollars", "sell"));
    public static final class_9139<class_9129, SellPacket> CODEC = class_9139.method_56431(new SellPacket());

    public void sendToServer() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
