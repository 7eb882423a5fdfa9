// Stand-in for Minecraft's class_266 (ScoreboardObjective): a named objective with its criterion and display name.
package net.minecraft;

public final class class_266 {
    private final String name;
    private final String criterion;
    private final class_2561 displayName;

    public class_266(String name, String criterion, class_2561 displayName) {
        this.name = name;
        this.criterion = criterion;
        this.displayName = displayName;
    }

    /** getName. */
    public String method_1113() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + criterion + ", \"" + displayName.getString() + "\")";
    }
}
