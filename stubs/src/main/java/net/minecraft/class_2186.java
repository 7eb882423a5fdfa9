// Stand-in for Minecraft's class_2186 (EntityArgumentType): the single-player argument. It reads a player name
// (or @s) and finds the online player when the command asks for it.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.server.MinecraftServer;

public class class_2186 implements ArgumentType<String> {
    private static final String SELF = "@s";
    private static final SimpleCommandExceptionType INVALID_NAME =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private class_2186() {
    }

    /** player. */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** getPlayer: the player the argument names, online on the source's server. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        class_3222 player = target.equals(SELF) ? source.method_44023() : source.method_9211().method_3760().method_14566(target);
        if (player == null) {
            throw PLAYER_NOT_FOUND.create();
        }
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only @s and plain unquoted names are read in this stub, while Minecraft's entity
        // argument also reads UUIDs and the other selectors (@p, @a, @r, @e) with their bracketed
        // options.
        if (reader.getRemaining().startsWith(SELF)) {
            reader.setCursor(reader.getCursor() + SELF.length());
            return SELF;
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw INVALID_NAME.createWithContext(reader);
        }
        return name;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>();
        MinecraftServer server = MinecraftServer.current();
        if (server != null) {
            // Only the online player names are suggested here, without the selector suggestions
            // Minecraft adds.
            server.method_3760().method_14571().forEach(player -> names.add(player.method_7334().getName()));
        }
        return class_2172.method_9265(names, builder);
    }
}
