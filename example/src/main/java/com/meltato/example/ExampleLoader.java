/*
 * Implements the parts of Fabric Loader's FabricLoader interface this host calls, backed by the
 * fabric.mod.json found on the class path. The constructor parses that file and fills the set of
 * mod ids reported as loaded, which isModLoaded answers from. entrypointClasses reads the class
 * names listed under one key, entrypoint turns a name into an object and caches it, and
 * getEntrypointContainers combines the two and wraps each object with a provider that yields only
 * the mod's id. Because of the cache, the same class asked for by a mod start and by an entrypoint
 * key gets one shared object.
 */
package com.meltato.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

/**
 * The host's part of Fabric Loader: reads fabric.mod.json from the class path, answers which mods are
 * loaded (the program's id and provides, the game, and the stand-in mods not left out) and creates the
 * entrypoints it names (an "adapter": "kotlin" object is its INSTANCE).
 */
final class ExampleLoader implements FabricLoader {
    /**
     * Ids always reported as loaded, in addition to the program's own id, its provides and the
     * listed extra mods not left out.
     */
    private static final List<String> GAME_MODS = List.of("minecraft", "java", "fabricloader", "fabric-api", "cobblemon",
            "fabric-language-kotlin", "fabric-permissions-api-v0");

    private final Path runDir;
    private final JsonObject modJson;
    /**
     * A LinkedHashSet keeps insertion order and drops repeats, so an id that appears in provides
     * and in GAME_MODS is stored once.
     */
    private final Set<String> loadedMods = new LinkedHashSet<>();
    /**
     * Keyed by class name, so each class is built at most once per loader even when several keys
     * or starts name it.
     */
    private final Map<String, Object> instances = new LinkedHashMap<>();

    ExampleLoader(Path runDir, Set<String> absentMods) throws IOException {
        this.runDir = runDir;
        ClassLoader loader = ExampleLoader.class.getClassLoader();
        // try-with-resources closes the stream; a missing file fails construction at once with
        // IOException.
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IOException("fabric.mod.json is not on the class path");
            }
            modJson = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // fabric.mod.json must carry an "id" string; it is the first id in the set.
        loadedMods.add(modJson.get("id").getAsString());
        if (modJson.has("provides")) {
            modJson.getAsJsonArray("provides").forEach(id -> loadedMods.add(id.getAsString()));
        }
        loadedMods.addAll(GAME_MODS);
        // stubmods.properties is optional and only its keys are read, each key being a mod id;
        // without the file no extra ids are added.
        Properties stubMods = new Properties();
        try (InputStream in = loader.getResourceAsStream("stubmods.properties")) {
            if (in != null) {
                stubMods.load(in);
            }
        }
        for (String id : stubMods.stringPropertyNames()) {
            // An id in absentMods is skipped here, e.g. absent "waystones" keeps
            // isModLoaded("waystones") false unless GAME_MODS or provides also supply it.
            if (!absentMods.contains(id)) {
                loadedMods.add(id);
            }
        }
    }

    /** The class names of one entrypoint key, in file order. */
    List<String> entrypointClasses(String key) {
        List<String> classes = new ArrayList<>();
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        // A missing "entrypoints" object or a missing key yields an empty list rather than an
        // error.
        JsonArray list = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
        if (list != null) {
            for (JsonElement entry : list) {
                // An entry is either a plain class-name string or an object whose "value" holds
                // the name; no other field of the object is read.
                classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return classes;
    }

    /** Creates (once) the entrypoint object of a class: a Kotlin object's INSTANCE, else a new instance. */
    Object entrypoint(String className) throws ReflectiveOperationException {
        Object existing = instances.get(className);
        if (existing != null) {
            return existing;
        }
        // Passing true runs the class's static initialisers now; ClassNotFoundException goes to
        // the caller.
        Class<?> type = Class.forName(className, true, ExampleLoader.class.getClassLoader());
        Object created;
        try {
            // A public static INSTANCE field, as a Kotlin object has, is used when present; any
            // other class needs a public no-argument constructor.
            created = type.getField("INSTANCE").get(null);
        } catch (NoSuchFieldException notAnObject) {
            created = type.getConstructor().newInstance();
        }
        instances.put(className, created);
        return created;
    }

    @Override
    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    @Override
    public Path getConfigDir() {
        // Always <runDir>/config; the path is only resolved, not created.
        return runDir.resolve("config");
    }

    @Override
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> containers = new ArrayList<>();
        String modId = modJson.get("id").getAsString();
        // The provider is built from nested lambdas whose inner one returns the mod's id; every
        // container for this key shares it.
        ModContainer mod = () -> () -> modId;
        for (String className : entrypointClasses(key)) {
            try {
                // type.cast throws ClassCastException when the object is not a T, and that
                // exception is not among those caught below.
                T entrypoint = type.cast(entrypoint(className));
                containers.add(new EntrypointContainer<>() {
                    @Override
                    public T getEntrypoint() {
                        return entrypoint;
                    }

                    @Override
                    public ModContainer getProvider() {
                        return mod;
                    }
                });
            } catch (ReflectiveOperationException | LinkageError e) {
                // One failing class aborts the whole list, wrapped in an unchecked exception
                // naming the class and the key.
                throw new RuntimeException("Could not create entrypoint " + className + " for " + key, e);
            }
        }
        return containers;
    }
}
