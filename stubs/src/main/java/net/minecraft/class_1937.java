// Stand-in for Minecraft's class_1937 (World): a dimension with its time, random source, block states by position
// (air where nothing was set) and block entities. No simulation.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    /** isClient. */
    public final boolean field_9236;
    /** random. */
    public final class_5819 field_9229 = class_5819.method_43047();
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final Map<Long, class_2960> biomes = new HashMap<>();
    private long time;

    protected class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.field_9236 = isClient;
    }

    /** getRegistryKey. */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** getTime. */
    public long method_8510() {
        return time;
    }

    void advanceTime() {
        time++;
    }

    /** getServer (null on a client). */
    public MinecraftServer method_8503() {
        return null;
    }

    /** getRegistryManager. */
    public class_5455 method_30349() {
        return class_5455.INSTANCE;
    }

    /** getBiome: the biome of the block column at pos (plains where the host set none). */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        class_2960 id = biomes.getOrDefault(column(pos), class_2960.method_60655("minecraft", "plains"));
        class_1959 biome = method_30349().method_30530(class_7924.field_41236).method_10223(id);
        class_5321<class_1959> biomeKey = class_5321.method_29179(class_7924.field_41236, id);
        return new class_6880<>() {
            @Override
            public class_1959 comp_349() {
                return biome;
            }

            @Override
            public java.util.Optional<class_5321<class_1959>> method_40230() {
                return java.util.Optional.of(biomeKey);
            }
        };
    }

    /** Host glue: the biome of the block column at pos. */
    public void setBiome(class_2338 pos, class_2960 biome) {
        biomes.put(column(pos), biome);
    }

    private static long column(class_2338 pos) {
        return ((long) pos.method_10263() << 32) ^ (pos.method_10260() & 0xFFFFFFFFL);
    }

    /** getBlockState. */
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** setBlockState: a block entity of a replaced block goes away. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        class_2680 old = method_8320(pos);
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(pos);
        }
        if (state.method_26215()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        return true;
    }

    /** getBlockEntity. */
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** addBlockEntity. */
    public void method_8438(class_2586 blockEntity) {
        blockEntities.put(blockEntity.method_11016(), blockEntity);
    }

    /** spawnEntity: the world keeps the entity (no simulation). */
    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        return true;
    }

    /** Host glue: the entities spawned in this world. */
    public List<class_1297> entities() {
        return entities;
    }

    /** updateListeners: nothing to sync in the stand-in. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }
}
