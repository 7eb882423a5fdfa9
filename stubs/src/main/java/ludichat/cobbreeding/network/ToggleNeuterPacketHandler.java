// Stand-in for Cobbreeding's ToggleNeuterPacketHandler: on the server, toggles the neuter flag of the sender's party Pokémon.
package ludichat.cobbreeding.network;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import ludichat.cobbreeding.NeuterProperty;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ToggleNeuterPacketHandler {
    public static final ToggleNeuterPacketHandler INSTANCE = new ToggleNeuterPacketHandler();

    private ToggleNeuterPacketHandler() {
    }

    public void handle(ToggleNeuterPacket packet, MinecraftServer server, class_3222 player) {
        Pokemon pokemon = Cobblemon.INSTANCE.getStorage().getParty(player).get(packet.getPokemonId());
        if (pokemon != null) {
            NeuterProperty.Companion.applyToPokemon(pokemon, !NeuterProperty.Companion.get(pokemon));
        }
    }
}
