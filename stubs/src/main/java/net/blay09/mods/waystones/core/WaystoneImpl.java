// Stand-in for Waystones' WaystoneImpl: the stored form of a waystone.
package net.blay09.mods.waystones.core;

import java.util.UUID;

import net.blay09.mods.waystones.api.MutableWaystone;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class WaystoneImpl implements MutableWaystone {
    private final UUID uid;
    private final class_5321<class_1937> dimension;
    private final class_2338 pos;
    private class_2561 name;

    public WaystoneImpl(UUID uid, class_5321<class_1937> dimension, class_2338 pos, class_2561 name) {
        this.uid = uid;
        this.dimension = dimension;
        this.pos = pos;
        this.name = name;
    }

    static WaystoneImpl read(class_2487 nbt) {
        return new WaystoneImpl(nbt.method_25926("Uid"),
                class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558("Dimension"))),
                new class_2338(nbt.method_10550("X"), nbt.method_10550("Y"), nbt.method_10550("Z")),
                class_2561.method_43470(nbt.method_10558("Name")));
    }

    class_2487 write() {
        class_2487 nbt = new class_2487();
        nbt.method_25927("Uid", uid);
        nbt.method_10582("Dimension", dimension.method_29177().toString());
        nbt.method_10569("X", pos.method_10263());
        nbt.method_10569("Y", pos.method_10264());
        nbt.method_10569("Z", pos.method_10260());
        nbt.method_10582("Name", name.getString());
        return nbt;
    }

    @Override
    public UUID getWaystoneUid() {
        return uid;
    }

    @Override
    public class_2561 getName() {
        return name;
    }

    @Override
    public void setName(class_2561 name) {
        this.name = name;
    }
}
