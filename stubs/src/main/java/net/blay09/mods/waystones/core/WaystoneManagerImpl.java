// Stand-in for Waystones' WaystoneManagerImpl: the server's waystones, kept as saved data of the overworld.
package net.blay09.mods.waystones.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class WaystoneManagerImpl extends class_18 {
    private static final class_18.class_8645<WaystoneManagerImpl> TYPE =
            new class_18.class_8645<>(WaystoneManagerImpl::new, WaystoneManagerImpl::read, null);
    private final Map<UUID, WaystoneImpl> waystones = new LinkedHashMap<>();

    public static WaystoneManagerImpl get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, "waystones");
    }

    /** Stores the waystone (new or changed). */
    public void updateWaystone(Waystone waystone) {
        waystones.put(waystone.getWaystoneUid(), (WaystoneImpl) waystone);
        method_80();
    }

    private static WaystoneManagerImpl read(class_2487 nbt, class_7225.class_7874 registries) {
        WaystoneManagerImpl manager = new WaystoneManagerImpl();
        for (class_2520 entry : nbt.method_10554("Waystones", 10)) {
            WaystoneImpl waystone = WaystoneImpl.read((class_2487) entry);
            manager.waystones.put(waystone.getWaystoneUid(), waystone);
        }
        return manager;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (WaystoneImpl waystone : waystones.values()) {
            list.add(waystone.write());
        }
        nbt.method_10566("Waystones", list);
        return nbt;
    }
}
