// Stand-in for Minecraft's class_1291 (StatusEffect): a kind of potion effect, by name.
package net.minecraft;

public class class_1291 {
    private final String name;

    protected class_1291(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
