// Stand-in for Fabric Loader's ModInitializer: a "main" entrypoint, run on both sides.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
