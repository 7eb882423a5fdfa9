// Stand-in for Minecraft's class_1297 (Entity): an entity with a uuid, a world, a position and rotation,
// passengers and a data tracker. No physics.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private class_1937 world;
    private UUID entityUuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private final List<class_1297> passengers = new ArrayList<>();
    private final class_2945 dataTracker = new class_2945();

    public class_1297(class_1937 world) {
        this.world = world;
    }

    protected class_1297() {
    }

    /** getWorld. */
    public class_1937 method_37908() {
        return world;
    }

    /** getServer. */
    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    /** getUuid. */
    public UUID method_5667() {
        return entityUuid;
    }

    /** setUuid. */
    public void method_5826(UUID newUuid) {
        this.entityUuid = newUuid;
    }

    /** getName. */
    public class_2561 method_5477() {
        // The name here is the Java class's simple name, unlike Minecraft's Entity, which gives
        // the custom name when one is set and otherwise the entity type's name.
        return class_2561.method_43470(getClass().getSimpleName());
    }

    /** getDisplayName. */
    public class_2561 method_5476() {
        return method_5477();
    }

    /** sendMessage: entities other than players ignore messages. */
    public void method_43496(class_2561 message) {
    }

    /** getX. */
    public double method_23317() {
        return x;
    }

    /** getY. */
    public double method_23318() {
        return y;
    }

    /** getZ. */
    public double method_23321() {
        return z;
    }

    /** getYaw. */
    public float method_36454() {
        return yaw;
    }

    /** getPitch. */
    public float method_36455() {
        return pitch;
    }

    /** getBlockPos. */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** setPosition. */
    public void method_5814(double newX, double newY, double newZ) {
        x = newX;
        y = newY;
        z = newZ;
    }

    /** squaredDistanceTo(entity). */
    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** teleport into a world; true when done. */
    public boolean method_48105(class_3218 target, double newX, double newY, double newZ, java.util.Set<class_2709> flags, float newYaw, float newPitch) {
        world = target;
        method_5814(newX, newY, newZ);
        yaw = newYaw;
        pitch = newPitch;
        return true;
    }

    /** getPassengerList. */
    public List<class_1297> method_5685() {
        return passengers;
    }

    /** getDataTracker. */
    public class_2945 method_5841() {
        return dataTracker;
    }

    /** getRegistryManager. */
    public class_7225.class_7874 method_56673() {
        // One fixed registry set is returned here, whatever the world, unlike Minecraft's Entity,
        // which returns its world's registry manager.
        return class_7225.class_7874.STANDARD;
    }
}
