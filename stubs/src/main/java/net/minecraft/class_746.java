// Stand-in for Minecraft's class_746 (ClientPlayerEntity): the client's own player, mirroring the server player it
// plays (same profile and id), with the connection to the server.
package net.minecraft;

public class class_746 extends class_742 {
    public final class_634 field_3944;
    private final class_3222 serverPlayer;

    class_746(class_3222 serverPlayer) {
        setGameProfile(serverPlayer.method_7334());
        this.serverPlayer = serverPlayer;
        this.field_3944 = new class_634(serverPlayer);
    }

    public class_3222 serverPlayer() {
        return serverPlayer;
    }
}
