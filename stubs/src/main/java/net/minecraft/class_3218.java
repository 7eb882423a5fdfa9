// Stand-in for Minecraft's class_3218 (ServerWorld): a server dimension with its saved-data manager
// (runDir/world/data for the overworld, runDir/world/dimensions/<ns>/<path>/data for the others).
package net.minecraft;

import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, java.nio.file.Path dataDir) {
        super(key, false);
        this.server = server;
        this.persistentStateManager = new class_26(dataDir);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** getPersistentStateManager. */
    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** getPlayers: the players in this world. */
    public List<class_3222> method_18456() {
        return server.method_3760().method_14571().stream().filter(player -> player.method_37908() == this).toList();
    }

    /** Counts the world's time one tick on. */
    public void tickTime() {
        advanceTime();
    }
}
