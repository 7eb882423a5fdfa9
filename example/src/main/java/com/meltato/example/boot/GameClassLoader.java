package com.meltato.example.boot;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

/**
 * Child-first loader for the game, the stand-ins and the program, as Fabric Loader's knot loader is:
 * each class's bytes pass through the transformer (the mixins) before they are defined. The JDK, Mixin,
 * ASM, Kotlin, Gson, SLF4J and this bootstrap stay with the parent. Classes of a stand-in mod that the
 * host runs without are not found, as when the mod is not installed.
 */
public final class GameClassLoader extends ClassLoader {
    private static final List<String> PARENT_FIRST = List.of(
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
            "kotlin.", "kotlinx.", "org.jetbrains.annotations.", "org.intellij.", "com.google.gson.",
            "org.slf4j.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "com.meltato.example.boot.");

    static {
        registerAsParallelCapable();
    }

    private final ClassLoader parent;
    private final Set<String> hiddenPrefixes;
    private Transformer transformer = (name, bytes) -> bytes;

    /** Turns a class's bytes into the bytes to define (identity when no mixins apply). */
    public interface Transformer {
        byte[] transform(String name, byte[] bytes);
    }

    public GameClassLoader(ClassLoader parent, Set<String> hiddenPrefixes) {
        super("meltato-game", parent);
        this.parent = parent;
        this.hiddenPrefixes = hiddenPrefixes;
    }

    void setTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        if (isHidden(name)) {
            throw new ClassNotFoundException(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = readClass(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                bytes = transformer.transform(name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** Bytes of a class for the transformer (Mixin reads the targets' bytes through this too). */
    public byte[] readClass(String name) {
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isHidden(String name) {
        for (String prefix : hiddenPrefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
