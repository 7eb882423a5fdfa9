// Stand-in for the egg slot Cobbreeding adds to Cobblemon's pasture block entity.
package ludichat.cobbreeding;

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class BreedingPastureBlockEntity extends PokemonPastureBlockEntity implements PastureInventory {
    private class_1799 egg = class_1799.field_8037;

    public BreedingPastureBlockEntity(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    void setEgg(class_1799 egg) {
        this.egg = egg;
    }

    @Override
    public class_1799 getItem() {
        return egg;
    }

    @Override
    public class_1799 removeItemNoUpdate() {
        class_1799 taken = egg;
        egg = class_1799.field_8037;
        return taken;
    }

    @Override
    public boolean method_5442() {
        return egg.method_7960();
    }
}
