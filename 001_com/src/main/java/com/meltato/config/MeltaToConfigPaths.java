package com.meltato.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves per-feature config locations under the loader config directory, e.g.
 * featureFile("guilds", "x.json") gives config/meltato/guilds/x.json.
 */
public final class MeltaToConfigPaths {
    public static final String ROOT_SUBDIR = "meltato";
    private static final Logger LOGGER = LoggerFactory.getLogger("meltato/config");

    private MeltaToConfigPaths() {}

    public static Path rootDir() {
        return FabricLoader.getInstance().getConfigDir().resolve(ROOT_SUBDIR);
    }

    public static Path featureDir(String feature) {
        return rootDir().resolve(feature);
    }

    /**
     * The copy runs before returning, so a caller reading the directory next sees migrated files;
     * a null or blank legacySubdir makes this behave like featureDir(feature).
     */
    public static Path featureDir(String feature, String legacySubdir) {
        Path target = featureDir(feature);
        copyMissingLegacyFiles(legacySubdir, target);
        return target;
    }

    public static Path featureFile(String feature, String fileName) {
        return featureDir(feature).resolve(fileName);
    }

    public static Path featureFile(String feature, String legacySubdir, String fileName) {
        Path target = featureFile(feature, fileName);
        // Copies into the file's parent rather than the feature directory, so a fileName such as
        // sub/x.json migrates the legacy tree into <feature>/sub.
        copyMissingLegacyFiles(legacySubdir, target.getParent());
        return target;
    }

    // Copies files from the old config directory without overwriting anything already in the new one.
    private static void copyMissingLegacyFiles(String legacySubdir, Path targetDir) {
        if (legacySubdir == null || legacySubdir.isBlank()) {
            return;
        }
        Path sourceDir = FabricLoader.getInstance().getConfigDir().resolve(legacySubdir);
        if (!Files.isDirectory(sourceDir)) {
            return;
        }
        try {
            Files.createDirectories(targetDir);
            // Files.walk recurses the whole legacy tree and is closed by try-with-resources; only
            // regular files are copied, so empty legacy folders are not recreated.
            try (var paths = Files.walk(sourceDir)) {
                for (Path source : paths.filter(Files::isRegularFile).toList()) {
                    // The relative path keeps nesting: legacy a/b.json lands at
                    // <targetDir>/a/b.json, and its parent directory is created first.
                    Path relative = sourceDir.relativize(source);
                    Path target = targetDir.resolve(relative);
                    // Existing targets are never overwritten, so edits in the new location survive
                    // and repeated calls copy only files still missing.
                    if (Files.exists(target)) {
                        continue;
                    }
                    Files.createDirectories(target.getParent());
                    Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        } catch (IOException exception) {
            // One IOException ends the whole loop, so files later in the walk stay uncopied until
            // a later call.
            LOGGER.warn("Failed to migrate legacy config directory {} to {}.", sourceDir, targetDir, exception);
        }
    }
}
