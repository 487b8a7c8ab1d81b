/*
 * Keeps three user preferences in static fields backed by a properties file in the Fabric config
 * directory: the screen layout, the cape filter and a default cape ID. Until load runs, the fields
 * hold their built-in defaults; if the file is missing, load writes those defaults out. Every
 * setter that accepts its value rewrites all three keys at once, so the file mirrors the fields.
 */
package com.zenvodex.cape.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class CapeSettings {

    private static final Path FILE =
        FabricLoader.getInstance().getConfigDir().resolve("cape-settings.properties");

    /**
     * Values are stored by constant name, so renaming a constant makes older files fall back to
     * the default on load.
     */
    public enum View { GRID, LIST }
    public enum Filter { ALL, UNOBTAINABLE, LIMITED_TIME, CUSTOM }

    private static View view = View.GRID;
    private static Filter filter = Filter.ALL;
    private static String defaultCape = "default";

    private CapeSettings() {}

    /**
     * Loads cape settings from file.
     */
    public static void load() {
        // On a first run there is no file yet; saving the current defaults creates it, so later
        // loads find all three keys.
        if (!Files.exists(FILE)) {
            save();
            return;
        }

        Properties props = new Properties();

        try (InputStream in = Files.newInputStream(FILE)) {
            props.load(in);

            // A missing value, or one that differs from a constant name even only in letter case
            // (grid instead of GRID), gives the fallback instead of an error.
            view = parseEnum(View.class, props.getProperty("view"), View.GRID);
            filter = parseEnum(Filter.class, props.getProperty("filter"), Filter.ALL);
            defaultCape = props.getProperty("defaultCape", "default");
            // A key that is present but holds an empty or whitespace-only value would otherwise
            // store a blank ID, so it is reset to default.
            if (defaultCape == null || defaultCape.isBlank()) {
                defaultCape = "default";
            }
        } catch (IOException exception) {
            // On a read error the fields keep whatever values they had before load was called.
            exception.printStackTrace();
        }
    }

    /**
     * Saves cape settings to file.
     */
    public static void save() {
        Properties props = new Properties();

        props.setProperty("view", view.name());
        props.setProperty("filter", filter.name());
        props.setProperty("defaultCape", defaultCape);

        try {
            // Creates the config directory first in case it does not exist yet. Errors are
            // printed, and the in-memory values stay as set.
            Files.createDirectories(FILE.getParent());

            try (OutputStream out = Files.newOutputStream(FILE)) {
                props.store(out, "Cape Settings");
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Parses an enum value from a string.
     * @param type Enum class
     * @param value String value
     * @param fallback Fallback value if parsing fails
     * @return Parsed enum value or fallback
     * @param <T> Enum type
     */
    private static <T extends Enum<T>> T parseEnum(Class<T> type, String value, T fallback) {
        if (value == null) return fallback;

        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException exception) {
            return fallback;
        }
    }

    /**
     * Gets the current view setting.
     * @return Current view
     */
    public static View getView() {
        return view;
    }

    /**
     * Sets the view setting and saves it.
     * @param newView New view setting
     */
    public static void setView(View newView) {
        view = newView;
        save();
    }

    /**
     * Gets the current filter setting.
     * @return Current filter
     */
    public static Filter getFilter() {
        return filter;
    }

    /**
     * Sets the filter setting and saves it.
     * @param newFilter New filter setting
     */
    public static void setFilter(Filter newFilter) {
        filter = newFilter;
        save();
    }

    /**
     * Gets the default cape ID.
     * @return Default cape ID
     */
    public static String getDefaultCape() {
        return defaultCape;
    }

    /**
     * Sets the default cape ID and saves it.
     * @param capeId Default cape ID
     */
    public static void setDefaultCape(String capeId) {
        // Null or blank IDs are ignored without saving, so this setter never stores a blank
        // default.
        if (capeId == null || capeId.isBlank()) {
            return;
        }
        defaultCape = capeId;
        save();
    }
}
