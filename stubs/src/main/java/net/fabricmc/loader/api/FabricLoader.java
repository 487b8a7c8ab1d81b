/*
 * Stand-in for the Fabric loader: answers the run's config folder, config under the run folder
 * named by the system property host.runDir, run when it is unset.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("host.runDir", "run")).resolve("config");
    }
}
