// Stand-in for Minecraft's class_151 (InvalidIdentifierException): thrown for a malformed class_2960.
package net.minecraft;

public class class_151 extends RuntimeException {
    public class_151(String message) {
        super(message);
    }
}
