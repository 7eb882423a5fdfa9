package com.meltato.hub.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/**
 * Trainer (ID) card placeholder.
 *
 * The item exists but does nothing when used; its tooltip marks it as disabled.
 */
public final class TrainerCardItem extends class_1792 {
    public TrainerCardItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // No-op: pass with the held stack.
        class_1799 stack = user.method_5998(hand);
        // Pass rather than success or consume, so the use is not claimed and the game may still
        // try the other hand. The held stack is returned unchanged.
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 type) {
        // Only the translation key is set here; the shown text comes from the language files.
        tooltip.add(class_2561.method_43471("item.meltato_hub.trainer_card.tooltip.disabled")
                .method_27692(class_124.field_1063));
    }
}
