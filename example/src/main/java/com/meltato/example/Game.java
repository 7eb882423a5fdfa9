package com.meltato.example;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * The example host's game: plays Fabric Loader (the stand-in mods' starts, then the entrypoints of
 * fabric.mod.json, main before client), starts the stand-in server and runs console lines. A line
 * starting with "/" is a command of the current player, typed in the chat of its client; the other lines
 * are host actions ("help" lists them).
 */
public final class Game implements Function<String, Boolean> {
    /** Stand-in mods' own starts (class#method), run before the program's as Fabric Loader runs every mod's. */
    private static final List<String[]> STUB_MOD_STARTS = List.of(
            new String[] {"cobblemon", "com.cobblemon.mod.common.CobblemonHost#init"},
            new String[] {"luckperms", "net.luckperms.api.LuckPermsStandIn#onInitialize"},
            new String[] {"cobbreeding", "ludichat.cobbreeding.Cobbreeding#init"},
            new String[] {"cobbledollars", "fr.harmex.cobbledollars.common.CobbleDollars#init"},
            new String[] {"cobbledollars", "fr.harmex.cobbledollars.common.CobbleDollars#initClient"},
            new String[] {"cobblemonraiddens", "com.necro.raid.dens.common.CobblemonRaidDens#init"},
            new String[] {"waystones", "net.blay09.mods.waystones.Waystones#init"},
            new String[] {"exposure", "io.github.mortuusars.exposure.Exposure#init"},
            new String[] {"casinorocket", "com.casinorocket.CasinoRocketStandIn#onInitialize"});
    private static final String HELP = """
            /<command>                 the current player runs a command (through its client's chat when modded)
            join <name> [vanilla]      a player joins (with the mod's client unless vanilla) and becomes current
            as <name> | leave <name>   another player becomes current | a player leaves
            op <level>                 the current player's op level
            hold <item id> [count]     puts a stack in the current player's main hand
            use                        the current player uses the held item in the air
            inv                        lists the current player's inventory
            tick [n]                   n ticks of the server and the clients
            screen                     prints what the current player's open screen draws
            click <text> | type <text> | key <name>   on the current player's client (key: A..Z, 0..9, ESCAPE, ENTER, TAB, BACKSPACE, UP, DOWN, LEFT, RIGHT)
            restart                    the server stops and starts again on the same world (players rejoin)
            stop                       the server stops""";

    private final Path runDir;
    private final ExampleLoader loader;
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    private MinecraftServer server;
    private class_3222 current;

    public Game(Path runDir, Set<String> absentMods) throws Exception {
        this.runDir = runDir;
        loader = new ExampleLoader(runDir, absentMods);
        FabricLoader.setInstance(loader);
        say("MeltaTo example host; run folder " + runDir + (absentMods.isEmpty() ? "" : "; without " + absentMods));
        for (String[] start : STUB_MOD_STARTS) {
            if (loader.isModLoaded(start[0])) {
                String[] target = start[1].split("#");
                Method method = Class.forName(target[0]).getMethod(target[1]);
                method.invoke(Modifier.isStatic(method.getModifiers()) ? null : loader.entrypoint(target[0]));
            }
        }
        initialize("main");
        initialize("client");
        startServer();
    }

    /** Creates and runs the entrypoints of one key; a class that is not there is reported, not fatal. */
    private void initialize(String key) throws Exception {
        for (String className : loader.entrypointClasses(key)) {
            Object entrypoint;
            try {
                entrypoint = loader.entrypoint(className);
            } catch (ClassNotFoundException | NoClassDefFoundError missing) {
                say(key + " entrypoint " + className + " is missing: " + missing.getMessage());
                continue;
            }
            if (entrypoint instanceof ModInitializer main) {
                main.onInitialize();
            } else if (entrypoint instanceof ClientModInitializer client) {
                client.onInitializeClient();
            }
        }
    }

    private void startServer() {
        server = new MinecraftServer(runDir);
        server.start();
        say("server started");
    }

    @Override
    public Boolean apply(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            switch (words[0]) {
                case "help" -> System.out.println(HELP);
                case "join" -> join(words[1], !(words.length > 2 && words[2].equals("vanilla")));
                case "as" -> current = player(words[1]);
                case "leave" -> server.disconnectPlayer(players.remove(words[1]));
                case "op" -> current().setPermissionLevel(Integer.parseInt(words[1]));
                case "hold" -> current().method_6122(class_1268.field_5808,
                        new class_1799(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1));
                case "use" -> say("use: " + current().useItem(class_1268.field_5808));
                case "inv" -> inventory();
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "screen" -> client().drawScreen().forEach(System.out::println);
                case "click" -> {
                    if (!client().clickText(rest)) {
                        say("nothing drew \"" + rest + "\"");
                    }
                }
                case "type" -> client().typeText(rest);
                case "key" -> client().pressKey(key(words[1]));
                case "restart" -> restart();
                case "stop" -> server.stop();
                default -> {
                    if (!line.startsWith("/")) {
                        say("unknown host action: " + line + " (try help)");
                        return false;
                    }
                    command(line.substring(1));
                }
            }
            return true;
        } catch (RuntimeException e) {
            say("error: " + e);
            return false;
        }
    }

    private void join(String name, boolean modded) {
        class_3222 player = server.connectPlayer(name, modded);
        if (modded) {
            new class_310(player);
        }
        players.put(name, player);
        current = player;
    }

    private void restart() {
        List<String> names = new ArrayList<>(players.keySet());
        Map<String, Boolean> modded = new LinkedHashMap<>();
        players.forEach((name, player) -> modded.put(name, player.hasModdedClient()));
        String currentName = current == null ? null : current.method_7334().getName();
        players.values().forEach(player -> {
            class_310 client = class_310.forPlayer(player);
            if (client != null) {
                client.disconnect();
            }
        });
        server.stop();
        players.clear();
        startServer();
        names.forEach(name -> join(name, modded.get(name)));
        current = currentName == null ? null : players.get(currentName);
    }

    private class_3222 current() {
        if (current == null) {
            throw new IllegalStateException("no player has joined (join <name>)");
        }
        return current;
    }

    private class_3222 player(String name) {
        class_3222 player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private class_310 client() {
        class_310 client = class_310.forPlayer(current());
        if (client == null) {
            throw new IllegalStateException(current().method_7334().getName() + " has no modded client");
        }
        return client;
    }

    private static class_1792 item(String id) {
        class_2960 key = class_2960.method_60654(id);
        if (!class_7923.field_41178.method_10250(key)) {
            throw new IllegalArgumentException("no item " + id);
        }
        return class_7923.field_41178.method_10223(key);
    }

    private void inventory() {
        var inventory = current().method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) {
                say("slot " + slot + ": " + stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909())
                        + " \"" + stack.method_7964().getString() + "\"");
            }
        }
    }

    private void command(String command) {
        class_310 client = class_310.forPlayer(current());
        if (client != null) {
            client.sendChatCommand(command);
        } else {
            server.runCommand(current(), command);
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            for (class_3222 player : players.values()) {
                class_310 client = class_310.forPlayer(player);
                if (client != null) {
                    client.tick();
                }
            }
        }
    }

    private static int key(String name) {
        String upper = name.toUpperCase();
        if (upper.length() == 1 && Character.isLetterOrDigit(upper.charAt(0))) {
            return upper.charAt(0);
        }
        return switch (upper) {
            case "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    private static void say(String text) {
        System.out.println("[host] " + text);
    }
}
