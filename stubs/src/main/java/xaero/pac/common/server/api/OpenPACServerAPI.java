// Stand-in for Open Parties and Claims' OpenPACServerAPI: the server-side entry point; here it keeps the players'
// configs for the run of the server.
package xaero.pac.common.server.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.player.config.api.IPlayerConfigAPI;
import xaero.pac.common.server.player.config.api.IPlayerConfigManagerAPI;
import xaero.pac.common.server.player.config.api.IPlayerConfigOptionSpecAPI;

public final class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> BY_SERVER = new WeakHashMap<>();
    /**
     * Configs live only in this map for the server's run, while the real mod saves player configs
     * to disk.
     */
    private final Map<UUID, IPlayerConfigAPI> configs = new ConcurrentHashMap<>();
    private final IPlayerConfigManagerAPI playerConfigs = id -> configs.computeIfAbsent(id, key -> new PlayerConfig());

    private OpenPACServerAPI() {
    }

    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, key -> new OpenPACServerAPI());
    }

    public IPlayerConfigManagerAPI getPlayerConfigs() {
        return playerConfigs;
    }

    /** One player's option values; an option never set has its default. */
    private static final class PlayerConfig implements IPlayerConfigAPI {
        private final Map<IPlayerConfigOptionSpecAPI<?>, Object> values = new HashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <T extends Comparable<T>> T getEffective(IPlayerConfigOptionSpecAPI<T> option) {
            return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
        }

        @Override
        public synchronized <T extends Comparable<T>> SetResult tryToSet(IPlayerConfigOptionSpecAPI<T> option, T value) {
            if (value == null || !option.isValidValue(value)) {
                return SetResult.INVALID;
            }
            values.put(option, value);
            return SetResult.SUCCESS;
        }
    }
}
