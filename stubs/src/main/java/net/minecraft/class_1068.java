// Stand-in for Minecraft's class_1068 (DefaultSkinHelper): the default skin a player without one of their own gets.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    private static final String[] SKINS = {"steve", "alex"};

    public static class_8685 method_4648(UUID playerId) {
        String skin = SKINS[Math.floorMod(playerId.hashCode(), SKINS.length)];
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/" + skin + ".png"));
    }
}
