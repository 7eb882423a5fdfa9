/*
 * Defines the incubator item for one tier. Using it on the server opens an EggIncubatorMenu of
 * that tier. While it sits in a player's inventory on the server, it ticks that player's stored
 * eggs unless a same-tier incubator menu is open. Before either step, migrateLegacyContents moves
 * any eggs still kept on the held stack into EggIncubatorPlayerStorage. The tooltip shows either
 * the count of such leftover eggs or the tier's slot capacity, followed by the speed, optional
 * pasture and stacks lines.
 */
package com.meltato.incubator;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public final class EggIncubatorItem extends class_1792 {
    private final EggIncubatorTier tier;

    public EggIncubatorItem(class_1792.class_1793 properties, EggIncubatorTier tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // When level.field_9236 is set, returns the stack without opening a menu or touching
        // storage. The rest of the work runs only for a class_3222.
        if (level.field_9236) {
            return class_1271.method_22427(stack);
        }

        if (player instanceof class_3222 serverPlayer) {
            // Migration has to run before the menu is built, because the menu's
            // EggIncubatorContainer reads the player's stored items in its constructor.
            EggIncubatorPlayerStorage.get(serverPlayer).migrateLegacyContents(serverPlayer, stack, this.tier);
            serverPlayer.method_17355(new class_747(
                    (syncId, inventory, ignored) -> new EggIncubatorMenu(syncId, inventory, this.tier),
                    stack.method_7964()));
        }
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        super.method_7888(stack, level, entity, slot, selected);
        if (!(entity instanceof class_1657 player) || level.field_9236) {
            return;
        }
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }
        // An open incubator menu of the same tier ticks the eggs itself
        if (player.field_7512 instanceof EggIncubatorMenu menu && menu.tier() == this.tier) {
            return;
        }

        EggIncubatorPlayerStorage storage = EggIncubatorPlayerStorage.get(serverPlayer);
        // Migrating before tickFor means eggs that were still stored on this stack are ticked in
        // the same call.
        storage.migrateLegacyContents(serverPlayer, stack, this.tier);
        storage.tickFor(serverPlayer, this.tier);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        String key = this.tier.translationKeyPrefix() + ".tooltip.";
        // Example: a stack still holding 3 eggs shows legacy_contents with 3 and tier.size(). A
        // stack with none left shows contents with only tier.size().
        int legacyEggs = EggIncubatorStorage.countEggs(stack, this.tier);
        if (legacyEggs > 0) {
            tooltip.add(class_2561.method_43469(key + "legacy_contents", legacyEggs, this.tier.size())
                    .method_27692(class_124.field_1080));
        } else {
            tooltip.add(class_2561.method_43469(key + "contents", this.tier.size())
                    .method_27692(class_124.field_1080));
        }
        tooltip.add(class_2561.method_43471(key + "speed").method_27692(class_124.field_1063));
        if (this.tier == EggIncubatorTier.SUPER) {
            tooltip.add(class_2561.method_43471(key + "pasture").method_27692(class_124.field_1063));
        }
        tooltip.add(class_2561.method_43471(key + "stacks").method_27692(class_124.field_1063));
    }
}
