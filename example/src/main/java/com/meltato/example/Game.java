package com.meltato.example;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The example host's game: plays Fabric Loader (entrypoints from fabric.mod.json, the main ones and then
 * the client ones), starts the stand-in server and runs console lines. A line starting with "/" is a
 * command of the current player; the other lines are host actions ("help" lists them).
 */
public final class Game implements Function<String, Boolean> {
    private final ExampleLoader loader;
    private final MinecraftServer server;
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    private class_3222 current;

    public Game(Path runDir, Set<String> absentMods) throws Exception {
        loader = new ExampleLoader(runDir, absentMods);
        FabricLoader.setInstance(loader);
        say("MeltaTo example host; run folder " + runDir + (absentMods.isEmpty() ? "" : "; without " + absentMods));
        initialize("main");
        initialize("client");
        server = new MinecraftServer(runDir);
        server.start();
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

    @Override
    public Boolean apply(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], !(words.length > 2 && words[2].equals("vanilla")));
                case "as" -> current = player(words[1]);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "stop" -> server.stop();
                default -> {
                    if (line.startsWith("/")) {
                        command(line.substring(1));
                    } else {
                        say("unknown host action: " + line + " (try help)");
                        return false;
                    }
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
        players.put(name, player);
        current = player;
    }

    private class_3222 player(String name) {
        class_3222 player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private void command(String command) {
        if (current == null) {
            throw new IllegalStateException("no player has joined (join <name>)");
        }
        server.runCommand(current, command);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    private static void say(String text) {
        System.out.println("[host] " + text);
    }
}
