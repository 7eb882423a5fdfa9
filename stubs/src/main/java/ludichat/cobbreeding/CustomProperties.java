// Stand-in for Cobbreeding's CustomProperties: the pasture's has_egg block-state property.
package ludichat.cobbreeding;

import com.cobblemon.mod.common.block.PastureBlock;

import net.minecraft.class_2746;

public final class CustomProperties {
    /** The pasture block carries this property (the real mod adds it to the pasture). */
    public static final class_2746 HAS_EGG = PastureBlock.HAS_EGG;

    private CustomProperties() {
    }
}
