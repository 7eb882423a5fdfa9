// Stand-in for Trinkets' TrinketsApi: each player's trinket slots (kept for the run of the process).
package dev.emi.trinkets.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

public final class TrinketsApi {
    private static final Map<UUID, TrinketComponent> COMPONENTS = new ConcurrentHashMap<>();

    private TrinketsApi() {
    }

    /** Players have trinket slots; other entities have none. */
    public static Optional<TrinketComponent> getTrinketComponent(class_1309 entity) {
        if (!(entity instanceof class_1657 player)) {
            return Optional.empty();
        }
        return Optional.of(COMPONENTS.computeIfAbsent(player.method_5667(), id -> new TrinketComponent()));
    }
}
