// Stand-in for Cobbreeding's ToggleNeuterPacket: the client asks to toggle whether one of its party Pokémon is neutered.
package ludichat.cobbreeding.network;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ToggleNeuterPacket implements class_8710 {
    public static final class_8710.class_9154<ToggleNeuterPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobbreeding", "toggle_neuter"));
    public static final class_9139<class_9129, ToggleNeuterPacket> CODEC = class_9139.method_56437(
            (buf, packet) -> buf.method_10814(packet.pokemonId.toString()),
            buf -> new ToggleNeuterPacket(UUID.fromString(buf.method_10800(36))));

    private final UUID pokemonId;

    public ToggleNeuterPacket(UUID pokemonId) {
        this.pokemonId = pokemonId;
    }

    public UUID getPokemonId() {
        return pokemonId;
    }

    public void sendToServer() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
