/*
 * Holds the chosen cape id in a static field that is read from a config file the first time the
 * class is used. Each change is written back to that file. The file holds the bare id as plain
 * text, trimmed on read.
 */
package com.zenvodex.cape.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side saved cape choice, persisted to the config directory.
 */
public final class CapeSelection {
    private static final Logger LOGGER = LoggerFactory.getLogger("Cape");
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("cape-cape-selection.json");

    /**
     * Runs once, when the class is first initialised.
     */
    private static String selectedCape = load();

    private CapeSelection() {
    }

    public static String getSelectedCape() {
        return selectedCape;
    }

    public static void setSelectedCape(String cape) {
        // A null cape is ignored. An unchanged value skips the disk write and the log line.
        if (cape == null || cape.equals(selectedCape)) {
            return;
        }

        selectedCape = cape;
        save();
        LOGGER.info("{} cape selected!", cape);
    }

    private static String load() {
        try {
            if (!Files.exists(CONFIG_FILE)) {
                return "default";
            }

            String value = Files.readString(CONFIG_FILE).trim();
            // Only built-in ids or custom_N with no leading zero pass: "custom_3" is kept, while
            // "custom_0" or "custom_03" become "default". Whether a custom cape actually exists is
            // not checked here.
            if (!value.matches("default|none|cape|migrator|cherry_blossom|mojang_studios|purple_heart|15th_anniversary|vanilla|minecon_2012|twisted|hero|copper|aurora|custom_[1-9][0-9]*")) {
                return "default";
            }

            return value;
        } catch (IOException exception) {
            return "default";
        }
    }

    private static void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.writeString(CONFIG_FILE, selectedCape);
        } catch (IOException exception) {
        }
    }
}
