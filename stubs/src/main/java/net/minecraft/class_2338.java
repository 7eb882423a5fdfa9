// Stand-in for Minecraft's class_2338 (BlockPos): an integer block position.
package net.minecraft;

public class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX. */
    public int method_10263() {
        return x;
    }

    /** getY. */
    public int method_10264() {
        return y;
    }

    /** getZ. */
    public int method_10260() {
        return z;
    }

    /** up. */
    public class_2338 method_10084() {
        return new class_2338(x, y + 1, z);
    }

    @Override
    public boolean equals(Object o) {
        // Only another instance of this stub class can be equal, while Minecraft's BlockPos equals
        // any Vec3i with the same coordinates.
        return o instanceof class_2338 other && other.x == x && other.y == y && other.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
