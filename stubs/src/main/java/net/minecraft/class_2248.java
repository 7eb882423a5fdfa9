// Stand-in for Minecraft's class_2248 (Block): a block kind with its states; registered in class_7923.field_41175.
// Its strength (hardness, resistance, tool requirement) is held by class_4970.
package net.minecraft;

import java.util.List;

public class class_2248 extends class_4970 {
    private final class_2689 stateManager;
    final boolean replaceable;

    /** A block with the given state properties; replaceable blocks (like air or grass) give way to placed blocks. */
    public class_2248(boolean replaceable, class_2769<?>... properties) {
        this(0.0F, 0.0F, false, replaceable, properties);
    }

    /** A block with its hardness (negative: unbreakable), explosion resistance and whether its drops need the right tool. */
    public class_2248(float hardness, float resistance, boolean toolRequired, boolean replaceable, class_2769<?>... properties) {
        super(hardness, resistance, toolRequired);
        this.replaceable = replaceable;
        this.stateManager = new class_2689(this, List.of(properties));
    }

    /** getStateManager. */
    public class_2689 method_9595() {
        return stateManager;
    }

    /** getDefaultState: every property at its first value. */
    public class_2680 method_9564() {
        return stateManager.method_11662().getFirst();
    }

    /** getBlastResistance. */
    public float method_9520() {
        return field_23160;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
