/*
 * Holds the chosen cape id in a static field. The id is read from a text file in the loader's
 * config directory when the class initializes, then logged. setSelectedCape is the only way to
 * change it, and each real change is written straight back to the file and logged, so the file and
 * the in-memory value stay in step.
 */
package com.zenvodex.cape.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Keeps the current cape choice in memory and remembers it on disk.
public final class CapeSelection {
    private static final Logger LOGGER = LoggerFactory.getLogger("Cape");
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("cape-cape-selection.json");
    /**
     * Must stay below CONFIG_FILE, because static initializers run in source order and load()
     * would otherwise see the path unset.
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
        // Null and unchanged ids return early, so clicking the already-chosen tile again writes
        // nothing and logs nothing.
        if (cape == null || cape.equals(selectedCape)) {
            return;
        }

        selectedCape = cape;
        save();
        logSelectedCape();
    }

    private static void logSelectedCape() {
        String name = switch (selectedCape) {
            case "default" -> "Default";
            case "none" -> "No";
            case "cape" -> "Cape";
            case "migrator" -> "Migrator";
            case "cherry_blossom" -> "Cherry Blossom";
            case "mojang_studios" -> "Mojang Studios";
            case "purple_heart" -> "Purple Heart";
            case "15th_anniversary" -> "15th Anniversary";
            case "vanilla" -> "Vanilla";
            case "minecon_2012" -> "Minecon 2012";
            case "twisted" -> "Twisted";
            case "hero" -> "Hero";
            case "copper" -> "Copper";
            case "aurora" -> "Aurora";
            // Ids without a friendly label are logged as the raw id, and "none" produces "No cape
            // selected!".
            default -> selectedCape;
        };
        LOGGER.info("{} cape selected!", name);
    }

    private static String load() {
        try {
            if (!Files.exists(CONFIG_FILE)) {
                return "default";
            }

            String saved = Files.readString(CONFIG_FILE).trim();
            // Anything other than one of these exact ids after trimming falls back to "default",
            // just as a missing or unreadable file does.
            return saved.matches("default|none|cape|migrator|cherry_blossom|mojang_studios|purple_heart|15th_anniversary|vanilla|minecon_2012|twisted|hero|copper|aurora") ? saved : "default";
        } catch (IOException e) {
            return "default";
        }
    }

    private static void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            // Write failures are swallowed, so the new choice still holds in memory for this
            // session while the file keeps whatever it had before.
            Files.writeString(CONFIG_FILE, selectedCape);
        } catch (IOException ignored) {
        }
    }
}
