// Stand-in for Minecraft's class_9139 (PacketCodec): members the program calls, filled in by the stand-in work.
package net.minecraft;

public interface class_9139<B, V> {
}
