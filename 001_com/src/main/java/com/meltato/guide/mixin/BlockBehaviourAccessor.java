package com.meltato.guide.mixin;

import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_52;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setters for a block's explosion resistance and loot table (yarn: resistance, lootTableKey).
 */
@Mixin(class_4970.class)
public interface BlockBehaviourAccessor {
    @Mutable
    @Accessor("field_23160")
    void meltatoGuide$setExplosionResistance(float resistance);

    @Mutable
    @Accessor("field_23161")
    void meltatoGuide$setDrops(class_5321<class_52> drops);
}
