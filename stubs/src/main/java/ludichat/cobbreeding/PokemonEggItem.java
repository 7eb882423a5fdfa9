// Stand-in for Cobbreeding's egg item: an egg counts its hatch timer down on every inventory tick; at zero it hatches,
// as Cobblemon's hatch: the Pokémon goes to the player's party (or PC) and HATCH_EGG_POST is emitted.
package ludichat.cobbreeding;

import com.cobblemon.mod.common.CobblemonHost;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class PokemonEggItem extends class_1792 {
    public PokemonEggItem() {
        super(new class_1793().method_7889(1));
    }

    /** Host hook: an egg of this item that hatches into the described Pokémon after hatchTicks inventory ticks. */
    public class_1799 createEgg(String properties, int hatchTicks) {
        class_2487 nbt = new class_2487();
        nbt.method_10582(EggUtilities.PROPERTIES_KEY, properties);
        nbt.method_10569(EggUtilities.TIMER_KEY, hatchTicks);
        class_1799 egg = new class_1799(this);
        egg.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return egg;
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (world.field_9236 || !(entity instanceof class_3222 player) || data == null || !data.method_57450(EggUtilities.PROPERTIES_KEY)) {
            return;
        }
        class_2487 nbt = data.method_57461();
        int timer = nbt.method_10550(EggUtilities.TIMER_KEY) - 1;
        if (timer > 0) {
            nbt.method_10569(EggUtilities.TIMER_KEY, timer);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            return;
        }
        stack.method_7934(1);
        Pokemon pokemon = CobblemonHost.hatchEgg(player, nbt.method_10558(EggUtilities.PROPERTIES_KEY));
        player.method_43496(class_2561.method_43470("Your egg hatched into ").method_10852(pokemon.getDisplayName()).method_27693("!"));
    }
}
