package com.meltato.example.boot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The example host as its callers (Main, the tests) hold it: it loads the game, the stand-ins and the
 * program in their own {@link GameClassLoader} and hands console lines to the game, returning what each
 * printed.
 */
public final class ExampleHost implements AutoCloseable {
    private final Function<String, Boolean> game;
    private final List<String> startupLines;
    private final ClassLoader gameLoader;

    @SuppressWarnings("unchecked")
    private ExampleHost(Path runDir, Set<String> absentMods) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        ClassLoader parent = ExampleHost.class.getClassLoader();
        GameClassLoader loader = new GameClassLoader(parent, hiddenPrefixes(parent, absentMods));
        this.gameLoader = loader;
        loader.setTransformer(HostMixinService.transformerFor(loader, mixinConfigs(parent)));
        Class<?> gameClass = Class.forName("com.meltato.example.Game", true, loader);
        Object[] created = new Object[1];
        this.startupLines = capture(() -> created[0] = gameClass
                .getConstructor(Path.class, Set.class)
                .newInstance(runDir, absentMods));
        this.game = (Function<String, Boolean>) created[0];
    }

    public static ExampleHost start(Path runDir, Set<String> absentMods) throws Exception {
        return new ExampleHost(runDir, absentMods);
    }

    /** What the start printed: the loader, the entrypoints and the module logs. */
    public List<String> startupLines() {
        return startupLines;
    }

    /** The class loader of the game, the stand-ins and the program (where the mixins apply). */
    public ClassLoader gameLoader() {
        return gameLoader;
    }

    /** Runs one console line and returns the lines it printed. */
    public List<String> run(String line) {
        return capture(() -> game.apply(line));
    }

    /** Runs console lines in order and returns everything they printed. */
    public List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(run(line));
        }
        return out;
    }

    @Override
    public void close() {
        run("stop");
    }

    private interface Action {
        void run() throws Exception;
    }

    private static List<String> capture(Action action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream tee = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                buffer.write(b);
                original.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                buffer.write(b, off, len);
                original.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8);
        System.setOut(tee);
        try {
            action.run();
        } catch (Exception e) {
            // As in the game, an exception out of an entrypoint ends the start; what was printed up to it is kept.
            Throwable cause = e instanceof InvocationTargetException wrapped ? wrapped.getCause() : e;
            throw new IllegalStateException("The host stopped: " + cause + "\n" + buffer.toString(StandardCharsets.UTF_8), cause);
        } finally {
            tee.flush();
            System.setOut(original);
        }
        String text = buffer.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? List.of() : Arrays.asList(text.split("\\R"));
    }

    /** The mixin configs fabric.mod.json names, as Fabric Loader hands them to Mixin. */
    private static List<String> mixinConfigs(ClassLoader parent) throws IOException {
        List<String> configs = new ArrayList<>();
        try (InputStream in = parent.getResourceAsStream("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        return configs;
    }

    /** Package prefixes of the stand-in mods the host runs without (stubmods.properties: id=prefix,prefix). */
    private static Set<String> hiddenPrefixes(ClassLoader parent, Set<String> absentMods) throws IOException {
        Properties mods = new Properties();
        try (InputStream in = parent.getResourceAsStream("stubmods.properties")) {
            if (in != null) {
                mods.load(in);
            }
        }
        List<String> prefixes = new ArrayList<>();
        for (String mod : absentMods) {
            for (String prefix : mods.getProperty(mod, "").split(",")) {
                if (!prefix.isBlank()) {
                    prefixes.add(prefix.trim());
                }
            }
        }
        return Set.copyOf(prefixes);
    }
}
