// Stand-in for Minecraft's class_2168 (ServerCommandSource): who runs a command (a player or the console), with
// its permission level; feedback prints as [chat <name>] for a player and [console] for the console.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import stubhost.HostLog;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_3222 player;
    private final String name;
    private final int level;
    private final boolean silent;

    public class_2168(MinecraftServer server, class_3222 player, String name, int level, boolean silent) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.level = level;
        this.silent = silent;
    }

    /** getServer. */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getName. */
    public String method_9214() {
        return name;
    }

    /** getPlayer: the player, or null. */
    public class_3222 method_44023() {
        return player;
    }

    /** getPlayerOrThrow. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw REQUIRES_PLAYER.create();
        }
        return player;
    }

    /** hasPermissionLevel. */
    public boolean method_9259(int required) {
        return level >= required;
    }

    /** withLevel. */
    public class_2168 method_9206(int newLevel) {
        return new class_2168(server, player, name, newLevel, silent);
    }

    /** withSilent. */
    public class_2168 method_9217() {
        return new class_2168(server, player, name, level, true);
    }

    /** sendFeedback. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // The broadcastToOps flag is ignored here, unlike the game, which also sends the feedback
        // to other operators when it is true.
        if (!silent) {
            print(feedback.get());
        }
    }

    /** sendError. */
    public void method_9213(class_2561 message) {
        if (!silent) {
            print(message.method_27661().method_27692(class_124.field_1061));
        }
    }

    private void print(class_2561 message) {
        if (player != null) {
            player.method_43496(message);
        } else {
            HostLog.print("[console] " + message.getString());
        }
    }
}
