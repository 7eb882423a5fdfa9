// Stand-in for Minecraft's /scoreboard command: the parts the program runs (objectives add/setdisplay, players
// set/reset, players display numberformat fixed/blank), acting on the server's class_269 scoreboard.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

final class ScoreboardCommand {
    private static final SimpleCommandExceptionType OBJECTIVE_EXISTS =
            new SimpleCommandExceptionType(class_2561.method_43470("An objective already exists by that name"));

    private ScoreboardCommand() {
    }

    static void register(CommandDispatcher<class_2168> dispatcher) {
        // The criteria word is stored as given with no check, while the real command accepts only
        // known criteria; displayName here is a plain or quoted string, not the JSON text
        // component the real command takes.
        LiteralArgumentBuilder<class_2168> objectives = literal("objectives")
                .then(literal("add").then(word("objective").then(word("criteria")
                        .executes(c -> addObjective(c, StringArgumentType.getString(c, "objective")))
                        .then(argument("displayName", StringArgumentType.string())
                                .executes(c -> addObjective(c, StringArgumentType.getString(c, "displayName")))))))
                .then(literal("setdisplay").then(word("slot")
                        .executes(c -> setDisplay(c, false))
                        .then(word("objective").executes(c -> setDisplay(c, true)))));
        // Only blank and fixed exist here, while the real command also offers a styled number
        // format.
        LiteralArgumentBuilder<class_2168> numberFormat = literal("numberformat").then(word("target").then(word("objective")
                .executes(c -> numberFormat(c, null))
                .then(literal("blank").executes(c -> numberFormat(c, class_2561.method_43473())))
                .then(literal("fixed").then(argument("contents", StringArgumentType.greedyString())
                        .executes(c -> numberFormat(c, parseText(StringArgumentType.getString(c, "contents"))))))));
        LiteralArgumentBuilder<class_2168> players = literal("players")
                .then(literal("set").then(word("target").then(word("objective")
                        .then(argument("score", IntegerArgumentType.integer(Integer.MIN_VALUE)).executes(ScoreboardCommand::setScore)))))
                .then(literal("reset").then(word("target")
                        .executes(c -> reset(c, false))
                        .then(word("objective").executes(c -> reset(c, true)))))
                .then(literal("display").then(numberFormat));
        dispatcher.register(literal("scoreboard").requires(source -> source.method_9259(2)).then(objectives).then(players));
    }

    private static LiteralArgumentBuilder<class_2168> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    private static <T> RequiredArgumentBuilder<class_2168, T> argument(String name, com.mojang.brigadier.arguments.ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    private static RequiredArgumentBuilder<class_2168, String> word(String name) {
        return argument(name, StringArgumentType.word());
    }

    private static class_269 scoreboard(CommandContext<class_2168> context) {
        return context.getSource().method_9211().method_3845();
    }

    private static class_266 objective(CommandContext<class_2168> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "objective");
        class_266 objective = scoreboard(context).method_1170(name);
        if (objective == null) {
            throw new SimpleCommandExceptionType(class_2561.method_43470("Unknown scoreboard objective '" + name + "'")).create();
        }
        return objective;
    }

    private static int addObjective(CommandContext<class_2168> context, String displayName) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "objective");
        if (scoreboard(context).method_1170(name) != null) {
            throw OBJECTIVE_EXISTS.create();
        }
        scoreboard(context).addObjective(new class_266(name, StringArgumentType.getString(context, "criteria"), class_2561.method_43470(displayName)));
        context.getSource().method_9226(() -> class_2561.method_43470("Created new objective [" + name + "]"), true);
        return 1;
    }

    private static int setDisplay(CommandContext<class_2168> context, boolean withObjective) throws CommandSyntaxException {
        // Any word is accepted as a slot here, whereas the real command accepts only its known
        // display slot names.
        String slot = StringArgumentType.getString(context, "slot");
        class_266 objective = withObjective ? objective(context) : null;
        scoreboard(context).setDisplaySlot(slot, objective);
        context.getSource().method_9226(() -> class_2561.method_43470(objective == null ? "Cleared objective display slot " + slot
                : "Set display slot " + slot + " to show objective " + objective.method_1113()), true);
        return 1;
    }

    private static int setScore(CommandContext<class_2168> context) throws CommandSyntaxException {
        // The target is one literal name here, while the real command takes score holders, so a
        // selector such as @a or * becomes a single entry of that name.
        String target = StringArgumentType.getString(context, "target");
        class_266 objective = objective(context);
        int score = IntegerArgumentType.getInteger(context, "score");
        scoreboard(context).getOrCreateScore(target, objective).value = score;
        context.getSource().method_9226(() -> class_2561.method_43470("Set [" + objective.method_1113() + "] for " + target + " to " + score), true);
        return score;
    }

    private static int reset(CommandContext<class_2168> context, boolean withObjective) throws CommandSyntaxException {
        String target = StringArgumentType.getString(context, "target");
        class_266 objective = withObjective ? objective(context) : null;
        scoreboard(context).resetScore(target, objective);
        context.getSource().method_9226(() -> class_2561.method_43470(objective == null ? "Reset all scores for " + target
                : "Reset [" + objective.method_1113() + "] for " + target), true);
        return 1;
    }

    private static int numberFormat(CommandContext<class_2168> context, class_2561 format) throws CommandSyntaxException {
        String target = StringArgumentType.getString(context, "target");
        class_266 objective = objective(context);
        scoreboard(context).getOrCreateScore(target, objective).format = format;
        context.getSource().method_9226(() -> class_2561.method_43470((format == null ? "Cleared" : "Changed") + " display format for " + target + " in " + objective.method_1113()), true);
        return 1;
    }

    /** A JSON text component: a string, an array of components, or an object with text, colour, bold, italic, extra. */
    private static class_2561 parseText(String json) throws CommandSyntaxException {
        try {
            return toText(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            throw new SimpleCommandExceptionType(class_2561.method_43470("Invalid chat component: " + e.getMessage())).create();
        }
    }

    private static class_5250 toText(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return class_2561.method_43470(json.getAsString());
        }
        if (json.isJsonArray()) {
            class_5250 text = class_2561.method_43473();
            json.getAsJsonArray().forEach(part -> text.method_10852(toText(part)));
            return text;
        }
        JsonObject object = json.getAsJsonObject();
        class_5250 text = class_2561.method_43470(object.has("text") ? object.get("text").getAsString() : "");
        if (object.has("color")) {
            // Only the #RRGGBB form sets a colour here; a named colour such as red, which the real
            // text format accepts, leaves the style unchanged.
            String color = object.get("color").getAsString();
            text.method_27694(style -> color.startsWith("#")
                    ? style.method_27703(class_5251.method_27717(Integer.parseInt(color.substring(1), 16)))
                    : style);
        }
        if (object.has("bold")) {
            text.method_27694(style -> style.method_10982(object.get("bold").getAsBoolean()));
        }
        if (object.has("italic")) {
            text.method_27694(style -> style.method_10978(object.get("italic").getAsBoolean()));
        }
        if (object.has("extra")) {
            object.getAsJsonArray("extra").forEach(part -> text.method_10852(toText(part)));
        }
        return text;
    }
}
