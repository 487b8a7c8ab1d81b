/*
 * Holds the chosen cape id for the client process. It is read from a plain-text file in the
 * loader's config directory when the class initializes, and written back on each change. The
 * picker screen and the wings render hook both read this one static value through getSelectedCape.
 */
package com.zenvodex.cape.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CapeSelection {
    private static final Logger LOGGER = LoggerFactory.getLogger("Cape");
    private static final Path CONFIG_FILE = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("cape-cape-selection.json");

    /**
     * CONFIG_FILE is declared above this field so it is set before load() runs, and the static
     * block below logs only after this assignment.
     */
    private static String selectedCape = load();

    static {
        logSelectedCape();
    }

    private CapeSelection() {
    }

    public static String getSelectedCape() {
        return selectedCape;
    }

    public static void setSelectedCape(String cape) {
        // Null and unchanged ids return early, so clicking the already selected tile neither
        // writes the file nor logs.
        if (cape == null || cape.equals(selectedCape)) return;

        selectedCape = cape;
        save();
        logSelectedCape();
    }

    private static void logSelectedCape() {
        // Maps known ids to display words for the log line, e.g. "none" logs "No cape selected!";
        // any other id is logged as is.
        String name = switch (selectedCape) {
            case "default" -> "Default";
            case "none" -> "No";
            case "cape" -> "Cape";
            case "migrator" -> "Migrator";
            case "cherry_blossom" -> "Cherry Blossom";
            case "mojang_studios" -> "Mojang Studios";
            case "purple_heart" -> "Purple Heart";
            case "15th_anniversary" -> "15th Anniversary";
            default -> selectedCape;
        };

        LOGGER.info("{} cape selected!", name);
    }

    private static String load() {
        try {
            // A missing file, a read failure or text other than one whole known id all fall back
            // to "default"; surrounding whitespace is trimmed before matching.
            if (!Files.exists(CONFIG_FILE)) return "default";

            String value = Files.readString(CONFIG_FILE).trim();
            return value.matches("default|none|cape|migrator|cherry_blossom|mojang_studios|purple_heart|15th_anniversary")
                    ? value
                    : "default";
        } catch (IOException e) {
            return "default";
        }
    }

    private static void save() {
        try {
            // Creates the config directory if it is absent; write failures are swallowed, so the
            // choice still holds in memory for the rest of the session.
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.writeString(CONFIG_FILE, selectedCape);
        } catch (IOException ignored) {
        }
    }
}
