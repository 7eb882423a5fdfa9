// Stand-in for Minecraft's MinecraftServer: the one server of the example host. It keeps the worlds (the overworld
// and any other dimension on demand), the players, the scoreboard and the command manager; runs ticks and queued
// tasks; fires Fabric's server events; and saves the worlds' saved data under runDir/world.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_7924;

public class MinecraftServer {
    private static MinecraftServer current;
    /** Host hooks: called when a player joins / leaves (e.g. the client side creates or drops the player's client). */
    public static final List<Consumer<class_3222>> joinListeners = new CopyOnWriteArrayList<>();
    public static final List<Consumer<class_3222>> leaveListeners = new CopyOnWriteArrayList<>();

    private final Path runDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_269 scoreboard = new class_269();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread;
    private class_2170 commandManager;
    private int ticks;
    private boolean running;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
    }

    /** The running server, or null. */
    public static MinecraftServer current() {
        return current;
    }

    public void start() {
        current = this;
        running = true;
        serverThread = Thread.currentThread();
        method_30002();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        commandManager = new class_2170();
        ScoreboardCommand.register(commandManager.method_9235());
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157() {
        }, class_2170.class_5364.field_25419);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** A player joins (offline uuid from "OfflinePlayer:" + name) in the overworld at 0, 64, 0. */
    public class_3222 connectPlayer(String name, boolean modded) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, method_30002(), new GameProfile(uuid, name), modded);
        player.method_5814(0.5, 64, 0.5);
        playerManager.add(player);
        joinListeners.forEach(listener -> listener.accept(player));
        return player;
    }

    public void disconnectPlayer(class_3222 player) {
        player.method_7346();
        playerManager.remove(player);
        leaveListeners.forEach(listener -> listener.accept(player));
    }

    /** One server tick: tick events, queued tasks, world time, each player's items, effects and open menu. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        runTasks();
        ticks++;
        worlds.values().forEach(class_3218::tickTime);
        for (class_3222 player : playerManager.method_14571()) {
            player.tickPlayer();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Runs the tasks queued by execute. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Runs the task now on the server thread (the one that started the server); from another thread it is queued
     *  and runs at the start of the next tick (or runTasks). */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** send: queues the task for the start of the next tick (or runTasks), even on the server thread. */
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    /** Writes the worlds' changed saved data. */
    public void save() {
        worlds.values().forEach(world -> world.method_17983().method_125());
    }

    public void stop() {
        if (!running) {
            return;
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : playerManager.method_14571()) {
            disconnectPlayer(player);
        }
        save();
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        current = null;
    }

    /** Runs a command as the player would type it (without the slash). */
    public void runCommand(class_3222 player, String command) {
        commandManager.method_44252(player.method_5671(), command);
    }

    /** getPlayerManager. */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getOverworld. */
    public class_3218 method_30002() {
        return method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld")));
    }

    /** getWorld(key): created on first use. */
    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.computeIfAbsent(key, k -> {
            class_2960 id = k.method_29177();
            Path world = runDir.resolve("world");
            Path data = id.toString().equals("minecraft:overworld") ? world.resolve("data")
                    : world.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832()).resolve("data");
            return new class_3218(this, k, data);
        });
    }

    /** getCommandManager. */
    public class_2170 method_3734() {
        return commandManager;
    }

    /** getCommandSource: the console, op level 4. */
    public class_2168 method_3739() {
        return new class_2168(this, null, "Server", 4, false);
    }

    /** getTicks. */
    public int method_3780() {
        return ticks;
    }

    /** getScoreboard. */
    public class_269 method_3845() {
        return scoreboard;
    }

    /** getSavePath: runDir/world/<path>. */
    public Path method_27050(class_5218 path) {
        return runDir.resolve("world").resolve(path.method_27423()).normalize();
    }
}
