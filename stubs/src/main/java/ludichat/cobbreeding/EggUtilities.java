// Stand-in for Cobbreeding's EggUtilities: reads the Pokémon an egg stack will hatch into.
package ludichat.cobbreeding;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;

import net.minecraft.class_1799;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class EggUtilities {
    static final String PROPERTIES_KEY = "EggProperties";
    static final String TIMER_KEY = "HatchTimer";

    private EggUtilities() {
    }

    /** The egg's Pokémon properties, or null when the stack carries none. */
    public static PokemonProperties extractProperties(class_1799 egg) {
        class_9279 data = egg.method_57824(class_9334.field_49628);
        return data == null || !data.method_57450(PROPERTIES_KEY)
                ? null
                : PokemonProperties.parse(data.method_57461().method_10558(PROPERTIES_KEY));
    }
}
