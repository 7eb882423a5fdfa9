// Stand-in for RCT's TrainerManager: hands out each player's trainer progress.
package com.gitlab.srcmc.rctmod.api.service;

import com.gitlab.srcmc.rctmod.api.data.save.TrainerPlayerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

public final class TrainerManager {
    private final Map<UUID, TrainerPlayerData> data = new ConcurrentHashMap<>();

    public TrainerPlayerData getData(class_1657 player) {
        return data.computeIfAbsent(player.method_5667(), id -> new TrainerPlayerData(player.method_7334().getName()));
    }
}
