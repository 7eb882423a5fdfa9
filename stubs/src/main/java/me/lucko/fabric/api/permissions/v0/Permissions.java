// Stand-in for fabric-permissions-api's Permissions: asks the permission providers, else gives the caller's fallback.
package me.lucko.fabric.api.permissions.v0;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1297;
import net.minecraft.class_2172;
import net.minecraft.class_3222;

public final class Permissions {
    private Permissions() {
    }

    public static boolean check(class_2172 source, String permission, boolean defaultValue) {
        TriState state = PermissionCheckEvent.EVENT.invoker().onPermissionCheck(source, permission);
        return state == TriState.DEFAULT ? defaultValue : state == TriState.TRUE;
    }

    /** A player is checked through its command source; other entities get the fallback. */
    public static boolean check(class_1297 entity, String permission, boolean defaultValue) {
        return entity instanceof class_3222 player ? check(player.method_5671(), permission, defaultValue) : defaultValue;
    }
}
