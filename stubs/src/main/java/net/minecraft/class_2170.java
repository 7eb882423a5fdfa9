// Stand-in for Minecraft's class_2170 (CommandManager): the server's command dispatcher, the builder helpers and
// running a typed command with the errors shown to its source as the game shows them.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");
    private static final int CONTEXT_AMOUNT = 10;

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** RegistrationEnvironment. */
    public enum class_5364 {
        /** ALL. */
        field_25419
    }

    /** literal. */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument. */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher. */
    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /**
     * executeWithPrefix: runs the command (a leading slash is dropped). A syntax error reaches the source as its
     * message and a line with up to ten characters before the error, the rest of the input and "<--[HERE]"; any
     * other failure as the game's generic message.
     */
    public void method_44252(class_2168 source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(e.getRawMessage() instanceof class_2561 text ? text : class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                String before = at > CONTEXT_AMOUNT ? "..." + e.getInput().substring(at - CONTEXT_AMOUNT, at) : e.getInput().substring(0, at);
                source.method_9213(class_2561.method_43470(before + e.getInput().substring(at) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Command exception: /{}", input, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }
}
