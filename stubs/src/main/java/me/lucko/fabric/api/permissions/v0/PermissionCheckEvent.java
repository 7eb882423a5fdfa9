// Stand-in for fabric-permissions-api's PermissionCheckEvent: permission providers (the LuckPerms stand-in) answer
// here; the first listener with an opinion decides.
package me.lucko.fabric.api.permissions.v0;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2172;

@FunctionalInterface
public interface PermissionCheckEvent {
    Event<PermissionCheckEvent> EVENT = new Event<>(listeners -> (source, permission) -> {
        for (PermissionCheckEvent listener : listeners) {
            TriState state = listener.onPermissionCheck(source, permission);
            if (state != TriState.DEFAULT) {
                return state;
            }
        }
        return TriState.DEFAULT;
    });

    TriState onPermissionCheck(class_2172 source, String permission);
}
