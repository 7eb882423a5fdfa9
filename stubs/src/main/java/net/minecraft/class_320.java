// Stand-in for Minecraft's class_320 (Session): the signed-in user of a client.
package net.minecraft;

public record class_320(String method_1676) {
}
