// Stand-in for Cobblemon Battle Tower's TowerDataManager: per-player tower data under <world>/battle_tower/<uuid>.json.
package battle.tower.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class TowerDataManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<UUID, PlayerTowerData> LOADED = new HashMap<>();
    private static Path loadedDir;

    private TowerDataManager() {
    }

    public static synchronized PlayerTowerData getPlayerData(UUID playerId) {
        Path file = dir().resolve(playerId + ".json");
        return LOADED.computeIfAbsent(playerId, id -> {
            try {
                return Files.exists(file) ? GSON.fromJson(Files.readString(file), PlayerTowerData.class) : new PlayerTowerData();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public static synchronized void savePlayerData(UUID playerId) {
        PlayerTowerData data = LOADED.get(playerId);
        if (data == null) {
            return;
        }
        try {
            Path file = dir().resolve(playerId + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The cache belongs to one world: a server started on another run folder reads its own files.
    private static Path dir() {
        Path dir = MinecraftServer.current().method_27050(class_5218.field_24188).resolve("battle_tower");
        if (!dir.equals(loadedDir)) {
            LOADED.clear();
            loadedDir = dir;
        }
        return dir;
    }
}
