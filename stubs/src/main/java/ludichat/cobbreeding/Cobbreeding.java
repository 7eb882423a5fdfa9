// Stand-in for Cobbreeding's mod class: registers the egg items and the neuter-toggle packet, and lets the host put
// an egg in a pasture (breeding itself is world simulation the host decides).
package ludichat.cobbreeding;

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity;

import ludichat.cobbreeding.network.ToggleNeuterPacket;
import ludichat.cobbreeding.network.ToggleNeuterPacketHandler;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class Cobbreeding {
    public static final PokemonEggItem POKEMON_EGG = new PokemonEggItem();
    public static final PokemonEggItem MANAPHY_EGG = new PokemonEggItem();

    private Cobbreeding() {
    }

    /** Host hook: the mod's start. */
    public static void init() {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobbreeding", "pokemon_egg"), POKEMON_EGG);
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobbreeding", "manaphy_egg"), MANAPHY_EGG);
        PayloadTypeRegistry.playC2S().register(ToggleNeuterPacket.TYPE, ToggleNeuterPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ToggleNeuterPacket.TYPE, (packet, context) ->
                context.server().execute(() -> ToggleNeuterPacketHandler.INSTANCE.handle(packet, context.server(), context.player())));
    }

    /** Host hook: the pasture whose bottom part is at pos now holds this egg (as after breeding). */
    public static void putEggInPasture(class_1937 world, class_2338 pos, class_1799 egg) {
        if (!(world.method_8321(pos) instanceof PokemonPastureBlockEntity pasture)) {
            throw new IllegalArgumentException("No pasture at " + pos);
        }
        BreedingPastureBlockEntity breeding;
        if (pasture instanceof BreedingPastureBlockEntity existing) {
            breeding = existing;
        } else {
            breeding = new BreedingPastureBlockEntity(pos, pasture.method_11010());
            breeding.getTetheredPokemon().addAll(pasture.getTetheredPokemon());
            world.method_8438(breeding);
        }
        breeding.setEgg(egg);
        world.method_8501(pos, world.method_8320(pos).method_11657(CustomProperties.HAS_EGG, true));
    }
}
