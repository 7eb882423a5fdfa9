// Stand-in for Fabric API's ClientCommandManager: client-side commands, run on the active client before the
// command would go to the server.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7157;
import stubhost.HostLog;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /**
     * Stand-in hook: runs a command line (with or without its slash) typed on the active client. Returns false when
     * no client command takes it (unknown or incomplete), so the caller sends it to the server; other errors show in
     * the client's chat. The dispatcher is made, and the registration callback fired, on first use.
     */
    public static boolean execute(String commandLine) {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {
            });
        }
        String input = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        class_310 client = class_310.method_1551();
        FabricClientCommandSource source = message ->
                HostLog.print("[chat " + client.method_1548().method_1676() + "] " + message.getString());
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            if (e.getType() == BuiltInExceptions.UNKNOWN_COMMAND) {
                return false;
            }
            source.sendError(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendError(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
        return true;
    }
}
