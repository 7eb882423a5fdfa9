/*
 * Drives a scripted session of the game from console lines. The constructor loads the game's block
 * and item classes, installs ExampleLoader as the FabricLoader instance, runs each listed mod
 * start whose id is loaded, then the main and client entrypoints, and finally starts the server.
 * apply takes one line, dispatches on its first word and reports by printing lines prefixed
 * "[host]"; it returns false for an unknown action or any RuntimeException, which is printed
 * rather than thrown. The players map, the current player and the target entity are the state the
 * actions share: join and as set current, while sendout, spawn, keyspawn and target set the
 * target, and restart rebuilds the server while keeping the players.
 */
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

import java.math.BigInteger;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonBlocks;
import com.cobblemon.mod.common.CobblemonHost;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.api.spawning.condition.AppendageCondition;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.github.d0ctorleon.mythsandlegends.cobblemon.spawning.condition.item.KeyItemCondition;
import ludichat.cobbreeding.Cobbreeding;
import com.necro.raid.dens.common.CobblemonRaidDens;
import com.necro.raid.dens.common.block.entity.RaidCrystalBlockEntity;
import com.necro.raid.dens.common.data.raid.RaidTier;
import com.necro.raid.dens.common.data.raid.RaidType;
import com.necro.raid.dens.common.events.RaidEvents;
import fr.harmex.cobbledollars.common.CobbleDollars;
import fr.harmex.cobbledollars.common.network.packets.c2s.BuyPacket;
import fr.harmex.cobbledollars.common.utils.extensions.PlayerExtensionsKt;
import net.minecraft.class_1713;
import net.minecraft.class_1836;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_304;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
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
import eu.pb4.stylednicknames.NicknameHolder;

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
    /**
     * Printed exactly as written by help; it is not parsed, so a new case in apply needs its own
     * line added here by hand.
     */
    private static final String HELP = """
            /<command>                 the current player runs a command (through its client's chat when modded)
            console <command>          the server console runs a command (e.g. lp user <name> permission set <node> true)
            join <name> [vanilla]      a player joins (with the mod's client unless vanilla) and becomes current
            as <name> | leave <name>   another player becomes current | a player leaves
            op <level>                 the current player's op level
            hold <item id> [count]     puts a stack in the current player's main hand
            use                        the current player uses the held item in the air
            useon                      ... on the target entity (the last Pokémon sent out or spawned)
            useblock <x> <y> <z>       ... on a block (an empty hand uses the block itself)
            inv | effects              lists the current player's inventory | active status effects
            tooltip                    prints the tooltip of the current player's held stack
            tp <x> <y> <z> [world id]  moves the current player
            place <block id> <x> <y> <z> | break <x> <y> <z> | biome <id>   the world around the current player
            resistance <block id>      prints a block's explosion resistance
            block <x> <y> <z>          prints the block at a place of the current player's world
            slot <n> [shift]           clicks slot n of the current player's open menu on the server
            money [amount]             shows or sets the current player's CobbleDollars
            buy <offer> [amount]       the current player's client buys a CobbleDollars shop offer (its index in the shop)
            harvest apricorn|berries <item id> [count]   the current player picks an apricorn | berries
            bank                       opens the CobbleDollars bank (items put in with slot <n> shift sell with its Sell button)
            pokemon give|catch|hatch <properties>   a Pokémon joins the party (catch and hatch fire their events)
            party                      lists the current player's party
            sendout <slot> | spawn <detail id> <properties>   a Pokémon entity becomes the target
            keyspawn <detail id> <properties>   ... spawned by a Myths and Legends key item (its detail carries the key-item condition)
            egg <hatch ticks> <properties>   an egg that hatches after that many inventory ticks goes to the current player
            pasture <x> <y> <z> [egg <hatch ticks> <properties>]   places a pasture | the pasture there now holds such an egg
            summary [slot]             opens Cobblemon's summary of a party Pokémon on the current player's client
            offer | ride               the current player gives the held item to | rides the target
            target                     the last Pokémon entity that appeared in the current player's world becomes the target
            battle pvp <name> | wild | win | lose | flee | capture   battles of the current player (wild: against the target)
            battle move <user pnx> <move> <target pnx> <hp left> | evs <stat> <n>   a move hits (pnx: p1a, p2a) | the lead gains EVs
            battle request             the current player's battle request as sanitised: gimmicks offered and blocked per slot
            raid <tier 1-7> <species> [lose]   a raid of the current player ends
            den <x> <y> <z> [<tier 1-7> <type>]   places a raid den (with tier and type) and prints its tier and type
            interact <name>            the current player asks for the interaction wheel on another player
            nametag <name>             what shows below a player's name (the below_name scoreboard slot)
            nickname <name>            the player's Styled Nicknames nickname
            suggest <command>          the completions the chat offers the current player for a partly typed command
            tick [n]                   n ticks of the server and the clients
            screen                     prints what the current player's open screen draws
            click <text> | type <text> | key <name>   on the current player's client (key: A..Z, 0..9, ESCAPE, ENTER, TAB, BACKSPACE, UP, DOWN, LEFT, RIGHT)
            bind <key binding id> <key>   binds a key binding (e.g. key.commandtokens.open_business_phone) to a key, as the controls screen does
            clickat <x> <y>            clicks a place of the current player's open screen (where "screen" shows text drawn "@x,y")
            scroll <x> <y> <notches>   turns the mouse wheel over a place of the open screen (negative: down)
            link <text>                the current player clicks a text in its chat that runs a command (e.g. [Accept])
            tab <id>                   lists a creative tab's items (as the creative inventory shows them)
            restart                    the server stops and starts again on the same world (players rejoin)
            stop                       the server stops""";

    private final Path runDir;
    private final ExampleLoader loader;
    /**
     * Insertion order is kept, so restart rejoins players and tick ticks clients in the order they
     * joined.
     */
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    /**
     * Replaced by startServer on each restart; every action reads this field, so none keeps the
     * old server.
     */
    private MinecraftServer server;
    private class_3222 current;
    /**
     * Set by sendout, spawn, keyspawn and target; nothing here clears it, not even restart.
     */
    private PokemonEntity target;

    public Game(Path runDir, Set<String> absentMods) throws Exception {
        this.runDir = runDir;
        // The game's bootstrap: the vanilla blocks and items are registered before any mod starts.
        Class.forName("net.minecraft.class_2246");
        Class.forName("net.minecraft.class_1802");
        loader = new ExampleLoader(runDir, absentMods);
        // Installed before any start or entrypoint runs, so code that asks FabricLoader during its
        // start gets this loader.
        FabricLoader.setInstance(loader);
        say("MeltaTo example host; run folder " + runDir + (absentMods.isEmpty() ? "" : "; without " + absentMods));
        for (String[] start : STUB_MOD_STARTS) {
            // Only starts whose mod id is loaded run, so an id left out through absentMods skips
            // its start; the two cobbledollars entries both run, in list order.
            if (loader.isModLoaded(start[0])) {
                String[] target = start[1].split("#");
                Method method = Class.forName(target[0]).getMethod(target[1]);
                // A static method is invoked with no receiver; an instance method gets its object
                // from loader.entrypoint, which caches it, so a later entrypoint of the same class
                // reuses that object.
                method.invoke(Modifier.isStatic(method.getModifiers()) ? null : loader.entrypoint(target[0]));
            }
        }
        // main before client, so ModInitializer code has run before any ClientModInitializer; the
        // server starts only after both keys.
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
            // The chain stops at the first match, so an object implementing both interfaces only
            // gets onInitialize, and one implementing neither is created but not run.
            if (entrypoint instanceof ModInitializer main) {
                main.onInitialize();
            } else if (entrypoint instanceof ClientModInitializer client) {
                client.onInitializeClient();
            }
        }
    }

    /**
     * Each call builds a fresh server on the same runDir and assigns it to the field.
     */
    private void startServer() {
        server = new MinecraftServer(runDir);
        server.start();
        say("server started");
    }

    @Override
    public Boolean apply(String line) {
        // The trimmed line is split on runs of whitespace; rest is everything after the first word
        // with its inner spacing kept, e.g. "console lp user Ann" gives rest "lp user Ann". An
        // empty line gives the single word "" and falls to default.
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            // Missing words surface as ArrayIndexOutOfBoundsException and bad numbers as
            // NumberFormatException; both are RuntimeExceptions, so the catch below turns them
            // into an error line and false.
            switch (words[0]) {
                case "help" -> System.out.println(HELP);
                case "console" -> server.method_3734().method_44252(server.method_3739(), rest);
                case "join" -> join(words[1], !(words.length > 2 && words[2].equals("vanilla")));
                case "as" -> current = player(words[1]);
                case "leave" -> {
                    class_3222 left = players.remove(words[1]);
                    server.disconnectPlayer(left);
                    // current is cleared only when the leaving player was current, so later
                    // actions ask for join or as.
                    if (left == current) {
                        current = null;
                    }
                }
                case "op" -> current().setPermissionLevel(Integer.parseInt(words[1]));
                // The count defaults to 1 when no third word is given.
                case "hold" -> current().method_6122(class_1268.field_5808,
                        new class_1799(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1));
                case "use" -> say("use: " + current().useItem(class_1268.field_5808));
                case "useon" -> say("use: " + current().useItemOnEntity(target(), class_1268.field_5808));
                case "useblock" -> say("use: " + current().useItemOnBlock(class_1268.field_5808, pos(words, 1)));
                case "inv" -> inventory();
                case "effects" -> current().method_6026().forEach(effect -> say("effect " + effect));
                case "tp" -> teleport(words);
                // words[1] is the block id and the position starts at words[2].
                case "place" -> current().method_37908().method_8501(pos(words, 2),
                        class_7923.field_41175.method_10223(class_2960.method_60654(words[1])).method_9564());
                case "break" -> say("break: " + current().breakBlock(pos(words, 1)) + " ticks");
                case "block" -> say("block " + class_7923.field_41175.method_10221(current().method_37908().method_8320(pos(words, 1)).method_26204()));
                case "resistance" -> say("resistance: " + class_7923.field_41175.method_10223(class_2960.method_60654(words[1])).method_9520());
                case "biome" -> current().method_37908().setBiome(current().method_24515(), class_2960.method_60654(words[1]));
                // Clicks with button 0; a third word "shift" selects the other click type.
                case "slot" -> current().field_7512.method_7593(Integer.parseInt(words[1]), 0,
                        words.length > 2 && words[2].equals("shift") ? class_1713.field_7794 : class_1713.field_7790, current());
                case "money" -> money(words);
                case "buy" -> buy(words);
                case "harvest" -> harvest(words);
                case "bank" -> PlayerExtensionsKt.openBank(current());
                // The subcommand word is cut from rest to leave the property string, e.g. "pokemon
                // give pikachu level=5" passes "pikachu level=5".
                case "pokemon" -> pokemon(words[1], rest.substring(words[1].length()).trim());
                case "party" -> Cobblemon.INSTANCE.getStorage().getParty(current()).forEach(pokemon -> say("party " + describe(pokemon)));
                case "sendout" -> target = CobblemonHost.sendOut(current(), Integer.parseInt(words[1]));
                case "spawn" -> spawn(words[1], rest.substring(words[1].length()).trim(), List.of());
                case "keyspawn" -> spawn(words[1], rest.substring(words[1].length()).trim(), List.of(new KeyItemCondition()));
                case "egg" -> current().method_31548().method_7398(egg(words, 1));
                case "pasture" -> pasture(words);
                case "summary" -> summary(words);
                case "offer" -> say("offer: " + CobblemonHost.offerHeldItem(current(), target()));
                case "ride" -> {
                    say("ride: " + CobblemonHost.ride(current(), target()));
                    say("ride stamina " + target().method_5841().method_12789(PokemonEntity.RIDE_STAMINA));
                }
                case "target" -> {
                    // Keeps the last PokemonEntity in the order the world's entities stream; with
                    // none, orElseThrow raises NoSuchElementException, which the catch reports.
                    target = (PokemonEntity) current().method_37908().entities().stream()
                            .filter(entity -> entity instanceof PokemonEntity).reduce((first, last) -> last).orElseThrow();
                    say("target " + describe(target.getPokemon()));
                }
                case "tooltip" -> tooltip();
                case "den" -> den(words);
                case "battle" -> battle(words);
                case "nametag" -> say("below name of " + words[1] + ": " + server.method_3845().shownIn("below_name", words[1]));
                case "nickname" -> say("nickname of " + words[1] + ": " + NicknameHolder.of(player(words[1])).styledNicknames$get());
                case "suggest" -> suggest(rest);
                // The tier is 1-based on the line, so "raid 3" picks RaidTier.values()[2]; the
                // last argument is true unless the fourth word is "lose".
                case "raid" -> RaidEvents.endRaid(List.of(current()), RaidTier.values()[Integer.parseInt(words[1]) - 1], words[2],
                        !(words.length > 3 && words[3].equals("lose")));
                case "interact" -> CobblemonHost.requestInteractions(current(), player(words[1]));
                // Without a count one tick runs.
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "screen" -> client().drawScreen().forEach(System.out::println);
                case "click" -> {
                    if (!client().clickText(rest)) {
                        say("nothing drew \"" + rest + "\"");
                    }
                }
                case "type" -> client().typeText(rest);
                case "key" -> client().pressKey(key(words[1]));
                case "bind" -> class_304.bind(words[1], key(words[2]));
                case "clickat" -> client().clickAt(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                case "scroll" -> client().scrollAt(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Integer.parseInt(words[3]));
                case "link" -> link(rest);
                case "tab" -> class_7923.field_44687.method_10223(class_2960.method_60654(words[1])).displayStacks()
                        .forEach(stack -> say("tab " + class_7923.field_41178.method_10221(stack.method_7909()) + " \"" + stack.method_7964().getString() + "\""));
                case "restart" -> restart();
                case "stop" -> server.stop();
                // A line starting with "/" goes to command with the slash removed; any other
                // unknown word prints a hint and returns false without throwing.
                default -> {
                    if (!line.startsWith("/")) {
                        say("unknown host action: " + line + " (try help)");
                        return false;
                    }
                    command(line.substring(1));
                }
            }
            // true means the line was handled without a RuntimeException.
            return true;
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; an Error, such as NoClassDefFoundError from a class
            // that is not there, still leaves apply.
            say("error: " + e);
            return false;
        }
    }

    /**
     * Only a modded join builds a client object from the player; this class does not store it,
     * later lookups go through class_310.forPlayer.
     */
    private void join(String name, boolean modded) {
        class_3222 player = server.connectPlayer(name, modded);
        if (modded) {
            new class_310(player);
        }
        players.put(name, player);
        // Joining always makes the newcomer current, even when another player was current.
        current = player;
    }

    private void restart() {
        // Names, modded flags and the current name are copied first, because players is cleared
        // before the rejoin.
        List<String> names = new ArrayList<>(players.keySet());
        Map<String, Boolean> modded = new LinkedHashMap<>();
        players.forEach((name, player) -> modded.put(name, player.hasModdedClient()));
        String currentName = current == null ? null : current.method_7334().getName();
        players.values().forEach(player -> {
            class_310 client = class_310.forPlayer(player);
            // Only players that have a client are disconnected from it before the server stops.
            if (client != null) {
                client.disconnect();
            }
        });
        server.stop();
        players.clear();
        startServer();
        // Each player rejoins with its old modded flag, and current is found again by name because
        // the player objects are new.
        names.forEach(name -> join(name, modded.get(name)));
        current = currentName == null ? null : players.get(currentName);
    }

    /**
     * Throws rather than returning null, so every action that needs a player fails with the same
     * hint.
     */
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

    /**
     * A vanilla join has no client, so client-only actions such as screen, click, buy and summary
     * fail here with the player's name.
     */
    private class_310 client() {
        class_310 client = class_310.forPlayer(current());
        if (client == null) {
            throw new IllegalStateException(current().method_7334().getName() + " has no modded client");
        }
        return client;
    }

    private static class_1792 item(String id) {
        class_2960 key = class_2960.method_60654(id);
        // Checked first so an unknown id fails with a message naming it.
        if (!class_7923.field_41178.method_10250(key)) {
            throw new IllegalArgumentException("no item " + id);
        }
        return class_7923.field_41178.method_10223(key);
    }

    private void inventory() {
        var inventory = current().method_31548();
        // Lists only non-empty slots, each with its index, count, item id and display name.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) {
                say("slot " + slot + ": " + stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909())
                        + " \"" + stack.method_7964().getString() + "\"");
            }
        }
    }

    private void suggest(String command) {
        var dispatcher = server.method_3734().method_9235();
        // A leading "/" is optional; the text is parsed with a source taken from the current
        // player, and join waits for the suggestions before they are printed.
        dispatcher.getCompletionSuggestions(dispatcher.parse(command.startsWith("/") ? command.substring(1) : command, current().method_5671()))
                .join().getList().forEach(suggestion -> say("suggest " + suggestion.getText()));
    }

    private void command(String command) {
        class_310 client = class_310.forPlayer(current());
        // A player with a client sends the command through its chat; a vanilla player's command
        // runs on the server directly.
        if (client != null) {
            client.sendChatCommand(command);
        } else {
            server.runCommand(current(), command);
        }
    }

    private PokemonEntity target() {
        if (target == null) {
            throw new IllegalStateException("no target entity (sendout <slot> or spawn first)");
        }
        return target;
    }

    /**
     * Reads three consecutive integer words starting at index from, e.g. from 1 on "break 4 64 -2"
     * gives (4, 64, -2).
     */
    private static class_2338 pos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void teleport(String[] words) {
        class_3222 player = current();
        // A fifth word names the destination world by id; without it the player moves within its
        // current world.
        if (words.length > 4) {
            class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(words[4])));
            player.method_48105(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Set.of(), player.method_36454(), player.method_36455());
        } else {
            player.method_5814(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
        }
    }

    private void money(String[] words) {
        if (words.length > 1) {
            // BigInteger takes an amount of any size; a non-numeric word throws
            // NumberFormatException, caught in apply.
            CobbleDollars.INSTANCE.setBalance(current().method_5667(), new BigInteger(words[1]));
        }
        say("money " + CobbleDollars.INSTANCE.getBalance(current().method_5667()));
    }

    private void buy(String[] words) {
        class_310 client = client();
        // The packet is handed to client.execute and runTasks follows at once, so the send happens
        // within this call rather than on a later tick.
        client.execute(() -> new BuyPacket(Integer.parseInt(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1).sendToServer());
        client.runTasks();
    }

    private void harvest(String[] words) {
        // The count defaults to 1; any first word other than "apricorn" harvests berries.
        class_1799 stack = new class_1799(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
        if (words[1].equals("apricorn")) {
            CobblemonHost.harvestApricorn(current(), stack);
        } else {
            CobblemonHost.harvestBerries(current(), List.of(stack));
        }
    }

    private void pokemon(String how, String properties) {
        Pokemon pokemon = switch (how) {
            case "give" -> CobblemonHost.givePokemon(current(), properties);
            case "catch" -> CobblemonHost.catchPokemon(current(), properties);
            case "hatch" -> CobblemonHost.hatchEgg(current(), properties);
            // Any other way throws with the usage text, which apply prints as the error.
            default -> throw new IllegalArgumentException("pokemon give|catch|hatch <properties>");
        };
        say(how + " " + describe(pokemon));
    }

    private static String describe(Pokemon pokemon) {
        StringBuilder ivs = new StringBuilder();
        // IVs follow the order of Stats.values(), joined by "/", e.g. values 31, 0 and 15 give
        // "31/0/15".
        for (Stats stat : Stats.values()) {
            ivs.append(ivs.isEmpty() ? "" : "/").append(pokemon.getIvs().getOrDefault(stat));
        }
        return pokemon.getSpecies().getName() + " lv" + pokemon.getLevel() + (pokemon.getShiny() ? " shiny" : "")
                + " ivs " + ivs + " " + pokemon.getUuid();
    }

    private void spawn(String detailId, String properties, List<AppendageCondition> appendages) {
        // Spawns with 2 added to the player's first coordinate and the other two unchanged.
        var result = CobblemonHost.spawn(current().method_51469(), detailId, properties,
                current().method_23317() + 2, current().method_23318(), current().method_23321(), appendages);
        // A null result leaves target unchanged; otherwise each PokemonEntity in the result
        // becomes target in turn, so the last one wins.
        if (result != null) {
            for (var entity : result.getEntities()) {
                if (entity instanceof PokemonEntity pokemon) {
                    target = pokemon;
                    say("spawned " + describe(pokemon.getPokemon()));
                }
            }
        }
    }

    private void battle(String[] words) {
        switch (words[1]) {
            case "pvp" -> BattleBuilder.INSTANCE.pvp1v1(current(), player(words[2]), BattleFormat.GEN_9_SINGLES);
            case "wild" -> BattleBuilder.INSTANCE.pve(current(), target(), BattleFormat.GEN_9_SINGLES);
            case "win" -> CobblemonHost.winBattle(current());
            case "lose" -> {
                PokemonBattle battle = CobblemonHost.battleOf(current());
                if (battle == null) {
                    throw new IllegalStateException("no battle");
                }
                // The side passed is the one the current player is not on: a player among side 1's
                // actors gives endBattle(battle, 2), anyone else gives 1.
                int side = battle.getSide1().getActors().stream().anyMatch(actor -> actor.getUuid().equals(current().method_5667())) ? 2 : 1;
                CobblemonHost.endBattle(battle, side);
            }
            case "flee" -> CobblemonHost.flee(current());
            case "capture" -> CobblemonHost.captureInBattle(current());
            case "move" -> CobblemonHost.useMove(CobblemonHost.battleOf(current()), words[2], words[3], words[4], Integer.parseInt(words[5]));
            // EVs go to party slot 0; the stat word is uppercased to match the Stats constant
            // names.
            case "evs" -> CobblemonHost.gainEvs(Cobblemon.INSTANCE.getStorage().getParty(current()).get(0),
                    Stats.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3]), CobblemonHost.battleOf(current()));
            case "request" -> battleRequest();
            default -> throw new IllegalArgumentException("battle pvp <name> | wild | win | lose | flee | capture");
        }
    }

    private void battleRequest() {
        var request = CobblemonHost.battleOf(current()).getActor(current()).getRequest();
        // A null request or a null active list prints nothing; otherwise one line per active slot.
        for (ShowdownMoveset slot : request == null || request.getActive() == null ? List.<ShowdownMoveset>of() : request.getActive()) {
            say("request tera " + slot.getCanTerastallize() + " mega " + slot.getCanMegaEvo() + " z " + (slot.getCanZMove() != null)
                    + " dynamax " + (slot.getMaxMoves() != null) + " blocked " + slot.getBlockedGimmicks());
        }
    }

    private void tooltip() {
        class_1799 stack = current().method_5998(class_1268.field_5808);
        List<class_2561> lines = new ArrayList<>();
        // The tooltip lines are collected into the list first, then printed one per line as plain
        // strings.
        stack.method_7909().method_7851(stack, class_1792.class_9635.field_51353, lines, class_1836.field_41070);
        lines.forEach(line -> say("tooltip " + line.getString()));
    }

    private void den(String[] words) {
        var world = current().method_37908();
        // With tier and type given, the den is placed first; either way the block entity at that
        // position must be a RaidCrystalBlockEntity.
        if (words.length > 5) {
            CobblemonRaidDens.placeDen(world, pos(words, 1), RaidTier.values()[Integer.parseInt(words[4]) - 1],
                    RaidType.valueOf(words[5].toUpperCase()));
        }
        if (!(world.method_8321(pos(words, 1)) instanceof RaidCrystalBlockEntity den)) {
            throw new IllegalStateException("no raid den there");
        }
        // The tier prints 1-based, so ordinal 2 prints 3, matching what raid and den take as
        // input.
        say("den tier " + (den.getRaidTier().ordinal() + 1) + " " + den.getRaidType());
    }

    /** An egg of words[from] hatch ticks that hatches into the properties after it. */
    private static class_1799 egg(String[] words, int from) {
        // words[from] is the hatch tick count and every later word is rejoined with single spaces
        // as the properties, e.g. "egg 100 eevee shiny" gives 100 ticks and "eevee shiny".
        return Cobbreeding.POKEMON_EGG.createEgg(String.join(" ", List.of(words).subList(from + 1, words.length)), Integer.parseInt(words[from]));
    }

    private void summary(String[] words) {
        List<Pokemon> party = new ArrayList<>();
        // The party is copied into a list so the summary gets all members; the slot defaults to 0.
        Cobblemon.INSTANCE.getStorage().getParty(current()).forEach(party::add);
        client().method_1507(new Summary(party, words.length > 1 ? Integer.parseInt(words[1]) : 0));
    }

    private void pasture(String[] words) {
        // With "egg" as the fifth word the egg words start at index 5, e.g. "pasture 1 2 3 egg 50
        // eevee" puts a 50-tick eevee egg into the pasture at (1, 2, 3); otherwise a pasture is
        // placed there.
        if (words.length > 4 && words[4].equals("egg")) {
            Cobbreeding.putEggInPasture(current().method_37908(), pos(words, 1), egg(words, 5));
        } else {
            CobblemonBlocks.placePasture(current().method_51469(), pos(words, 1));
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Each step ticks the server once, then every player's client in join order.
            server.tick();
            for (class_3222 player : players.values()) {
                class_310 client = class_310.forPlayer(player);
                if (client != null) {
                    client.tick();
                }
            }
        }
    }

    /** Runs the command of the newest chat text of the current player that shows the text and has a click event. */
    private void link(String text) {
        List<class_2561> chat = current().chatLog();
        // Searches from the newest chat entry back, so the most recent matching link wins and
        // older ones are ignored.
        for (int i = chat.size() - 1; i >= 0; i--) {
            class_2558 click = clickEvent((class_5250) chat.get(i), text);
            if (click != null) {
                // The first character of the click value is dropped, so a value "/gym accept Ann"
                // runs "gym accept Ann" through command.
                command(click.value().substring(1));
                return;
            }
        }
        say("no chat link \"" + text + "\"");
    }

    /**
     * Depth-first: a component with its own click event whose whole text contains the search text
     * matches before its siblings are searched; siblings are then visited in order and the first
     * match returns.
     */
    private static class_2558 clickEvent(class_5250 message, String text) {
        if (message.method_10866().method_10970() != null && message.getString().contains(text)) {
            return message.method_10866().method_10970();
        }
        for (class_2561 sibling : message.method_10855()) {
            class_2558 click = clickEvent((class_5250) sibling, text);
            if (click != null) {
                return click;
            }
        }
        return null;
    }

    private static int key(String name) {
        String upper = name.toUpperCase();
        // A single letter or digit maps to its uppercase character code, e.g. "a" gives 65 and "7"
        // gives 55; the named keys use the fixed codes below and anything else throws.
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
        // Every host report carries the "[host]" prefix, which sets it apart from the lines
        // screen, tab and help print without one.
        System.out.println("[host] " + text);
    }
}
