// Stand-in for Minecraft's class_26 (PersistentStateManager): a world's saved data, one <id>.dat file each in the
// data folder; loaded on first use and written back by save when changed.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    /** getOrCreate. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            Path file = directory.resolve(id + ".dat");
            if (Files.isRegularFile(file)) {
                // The file is read as uncompressed data with no data-version upgrade, while
                // Minecraft's .dat files are gzip-compressed and updated through its data fixer,
                // so they can't be read here.
                try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                    state = type.deserializer().apply(class_2487.read(in).method_10562("data"), class_7225.class_7874.STANDARD);
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not read saved data " + file, e);
                }
            } else {
                state = type.constructor().get();
            }
            loaded.put(id, state);
        }
        return (T) state;
    }

    /** save: writes every changed state. */
    public void method_125() {
        loaded.forEach((id, state) -> {
            if (!state.method_79()) {
                return;
            }
            class_2487 root = new class_2487();
            root.method_10566("data", state.method_75(new class_2487(), class_7225.class_7874.STANDARD));
            try {
                Files.createDirectories(directory);
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(directory.resolve(id + ".dat")))) {
                    root.write(out);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save saved data " + id, e);
            }
            state.method_78(false);
        });
    }
}
