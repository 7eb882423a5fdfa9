// Stand-in for Minecraft's class_151 (InvalidIdentifierException): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_151 extends RuntimeException {
}
