// Stand-in for Fabric Loader's FabricLoader: answered by the host, which installs itself with setInstance.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

public interface FabricLoader {
    /** The installed loader (stand-in storage; not part of Fabric's API). */
    AtomicReference<FabricLoader> INSTALLED = new AtomicReference<>();

    static FabricLoader getInstance() {
        FabricLoader loader = INSTALLED.get();
        if (loader == null) {
            throw new IllegalStateException("No FabricLoader installed: the host calls FabricLoader.setInstance first");
        }
        return loader;
    }

    /** Stand-in hook: the host installs its loader before any entrypoint runs. */
    static void setInstance(FabricLoader loader) {
        INSTALLED.set(loader);
    }

    boolean isModLoaded(String id);

    Path getConfigDir();

    <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type);
}
