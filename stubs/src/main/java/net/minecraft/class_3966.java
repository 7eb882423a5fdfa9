// Stand-in for Minecraft's class_3966 (EntityHitResult): the entity an interaction aimed at (named by UseEntityCallback).
package net.minecraft;

public class class_3966 {
}
