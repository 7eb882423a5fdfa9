// Stand-in for Fabric Loader's ModMetadata: what fabric.mod.json says of a mod.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();
}
