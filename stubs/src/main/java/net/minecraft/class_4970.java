// Stand-in for Minecraft's class_4970 (AbstractBlock): what a block holds beside its states: explosion resistance and
// the key of the loot table its drops come from. class_4971 (AbstractBlockState) holds what each state copies from its
// block: hardness and whether drops need the right tool. The field names are the targets of the program's accessors.
package net.minecraft;

public abstract class class_4970 {
    /** resistance (read by explosions, which the stand-in world does not have). */
    protected final float field_23160;
    /** lootTableKey: null until first read, then blocks/<path> in the block's namespace. */
    protected class_5321<class_52> field_23161;
    private final float hardness;
    private final boolean toolRequired;

    protected class_4970(float hardness, float resistance, boolean toolRequired) {
        this.field_23160 = resistance;
        this.hardness = hardness;
        this.toolRequired = toolRequired;
    }

    /** onUse: what using the block with an empty hand does (nothing unless a block says otherwise). */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** getLootTableKey. */
    public final class_5321<class_52> method_26162() {
        if (field_23161 == null) {
            class_2960 id = class_7923.field_41175.method_10221((class_2248) this);
            field_23161 = class_5321.method_29179(class_7924.field_50079, class_2960.method_60655(id.method_12836(), "blocks/" + id.method_12832()));
        }
        return field_23161;
    }

    public abstract static class class_4971 {
        /** hardness (negative: unbreakable). */
        private final float field_23172;
        /** toolRequired. */
        private final boolean field_23173;

        protected class_4971(class_4970 block) {
            this.field_23172 = block.hardness;
            this.field_23173 = block.toolRequired;
        }

        float hardness() {
            return field_23172;
        }

        boolean toolRequired() {
            return field_23173;
        }
    }
}
