// Stand-in for Waystones' WaystonesAPI: places a sharestone (both blocks, its block entity and its waystone).
package net.blay09.mods.waystones.api;

import java.util.Optional;
import java.util.UUID;

import net.blay09.mods.waystones.Waystones;
import net.blay09.mods.waystones.block.SharestoneBlock;
import net.blay09.mods.waystones.block.entity.WaystoneBlockEntity;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.blay09.mods.waystones.core.WaystoneManagerImpl;
import net.minecraft.class_1767;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public final class WaystonesAPI {
    private WaystonesAPI() {
    }

    /** Empty on a client world or for a colour without a sharestone. */
    public static Optional<Waystone> placeSharestone(class_1937 world, class_2338 pos, class_1767 color) {
        // Only yellow has a block in this stub's map, so any other colour gives empty here,
        // whereas the Waystones mod has a sharestone for each of the sixteen dye colours.
        SharestoneBlock block = Waystones.SHARESTONES.get(color);
        if (world.field_9236 || block == null) {
            return Optional.empty();
        }
        String colorName = block.getColorName();
        WaystoneImpl waystone = new WaystoneImpl(UUID.randomUUID(), world.method_27983(), pos,
                class_2561.method_43470(Character.toUpperCase(colorName.charAt(0)) + colorName.substring(1) + " Sharestone"));
        world.method_8501(pos, block.method_9564());
        world.method_8501(pos.method_10084(), block.method_9564());
        world.method_8438(new WaystoneBlockEntity(pos, world.method_8320(pos)));
        WaystoneManagerImpl.get(world.method_8503()).updateWaystone(waystone);
        return Optional.of(waystone);
    }
}
