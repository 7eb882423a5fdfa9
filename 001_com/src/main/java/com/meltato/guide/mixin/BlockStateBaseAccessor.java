package com.meltato.guide.mixin;

import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setters for a block state's destroy speed and tool requirement (yarn: hardness, toolRequired).
 */
@Mixin(class_4970.class_4971.class)
public interface BlockStateBaseAccessor {
    @Mutable
    @Accessor("field_23172")
    void meltatoGuide$setDestroySpeed(float destroySpeed);

    @Mutable
    @Accessor("field_23173")
    void meltatoGuide$setRequiresCorrectToolForDrops(boolean requiresCorrectTool);
}
