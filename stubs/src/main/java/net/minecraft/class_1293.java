// Stand-in for Minecraft's class_1293 (StatusEffectInstance): an effect with its duration and amplifier.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    class_6880<class_1291> type() {
        return type;
    }

    /** Counts one tick down; false once the effect has run out. */
    boolean tick() {
        return --duration > 0;
    }

    @Override
    public String toString() {
        return type.comp_349() + " x" + (amplifier + 1) + ", " + duration + " ticks";
    }
}
