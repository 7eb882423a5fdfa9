// Stand-in for Minecraft's class_52 (LootTable): only named as the type of loot-table keys.
package net.minecraft;

public final class class_52 {
    private class_52() {
    }
}
