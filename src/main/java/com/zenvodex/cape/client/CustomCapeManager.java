/*
 * Keeps up to 15 user capes in memory, each with a texture registered in the game's texture
 * manager. Both are filled once from a JSON metadata array and PNG files under the config
 * directory. Every public accessor calls load first, so the first use of any of them triggers
 * loading. addCape validates the image, picks the lowest free custom_N id, copies the file,
 * registers the texture, appends the cape and rewrites the metadata. deleteCape removes the file,
 * the list entry and the texture, then rewrites the metadata.
 */
package com.zenvodex.cape.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Persists user-provided 64x32 capes and registers their textures.
 */
public final class CustomCapeManager {
    /**
     * Enforced both when loading, where extra entries are ignored, and in addCape.
     */
    public static final int MAX_CAPES = 15;

    private static final Path DIRECTORY = FabricLoader.getInstance().getConfigDir().resolve("cape/custom");
    private static final Path METADATA = FabricLoader.getInstance().getConfigDir().resolve("cape/custom_capes.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<CustomCape> CAPES = new ArrayList<>();
    /**
     * Maps a cape id to its texture identifier. In both load and addCape, an entry is put here
     * before the matching cape is added to CAPES.
     */
    private static final Map<String, Identifier> TEXTURES = new HashMap<>();

    /**
     * Set before any reading, so a failed or partial load is never retried. Callers get whatever
     * was loaded until the client restarts.
     */
    private static boolean loaded;

    private CustomCapeManager() {
    }

    public static void load() {
        if (loaded) {
            return;
        }

        loaded = true;
        CAPES.clear();
        TEXTURES.clear();

        try {
            Files.createDirectories(DIRECTORY);
            if (!Files.exists(METADATA)) {
                return;
            }

            JsonArray array = JsonParser.parseString(Files.readString(METADATA)).getAsJsonArray();
            // Only capes that load successfully count toward the limit; skipped entries do not.
            for (int i = 0; i < array.size() && CAPES.size() < MAX_CAPES; i++) {
                JsonObject object = array.get(i).getAsJsonObject();
                String id = object.get("id").getAsString();
                String name = object.get("name").getAsString();
                Path file = DIRECTORY.resolve(id + ".png").normalize();
                // An id with path segments resolves outside DIRECTORY and is skipped. The pattern
                // and the requirement for an existing regular file filter the remaining entries.
                if (!file.getParent().equals(DIRECTORY.normalize()) || !id.matches("custom_[1-9][0-9]*") || !Files.isRegularFile(file)) {
                    continue;
                }

                try {
                    // The texture is registered first, so a cape is listed only if its image reads
                    // as 64×32.
                    registerTexture(id, file);
                    CAPES.add(new CustomCape(id, name));
                } catch (IOException | RuntimeException ignored) {
                    // Skip an unreadable or invalid entry and keep loading the rest.
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // A corrupt metadata file should not prevent the rest of the client from starting.
        }
    }

    public static List<CustomCape> getCapes() {
        load();
        return List.copyOf(CAPES);
    }

    public static int getCapeCount() {
        load();
        return CAPES.size();
    }

    public static boolean isCustomCape(String id) {
        load();
        return CAPES.stream().anyMatch(cape -> cape.id().equals(id));
    }

    public static Identifier getTexture(String id) {
        load();
        return TEXTURES.get(id);
    }

    public static Optional<CustomCape> addCape(Path source, String requestedName) throws IOException {
        load();
        if (CAPES.size() >= MAX_CAPES) {
            throw new IllegalStateException("You have reached the 15 custom cape limit.");
        }

        if (!Files.isRegularFile(source) || !source.getFileName().toString().toLowerCase().endsWith(".png")) {
            throw new IllegalArgumentException("Please select a PNG image.");
        }

        // The source is decoded here only to check its size and is closed at once. The texture is
        // later read again from the copied file.
        try (InputStream input = Files.newInputStream(source);
             NativeImage image = NativeImage.read(input)) {
            if (image.getWidth() != 64 || image.getHeight() != 32) {
                throw new IllegalArgumentException("Cape images must be exactly 64×32 pixels.");
            }
        }

        // Find the lowest free custom_N id.
        int number = 1;
        boolean exists;
        // Each match bumps the number and restarts the scan, because the list is not sorted. With
        // custom_1 and custom_3 present, the first pass moves 1 to 2, and the second pass finds no
        // custom_2, so custom_2 is chosen.
        do {
            exists = false;
            for (CustomCape existing : CAPES) {
                if (existing.id().equals("custom_" + number)) {
                    exists = true;
                    number++;
                    break;
                }
            }
        } while (exists);

        String id = "custom_" + number;
        String name = requestedName == null ? "" : requestedName.trim();
        if (name.isEmpty()) {
            name = "Custom #" + number;
        }
        // The length check runs after trimming and before anything is written, so a rejected name
        // leaves no file behind.
        if (name.length() > 15) {
            throw new IllegalArgumentException("Cape names cannot exceed 15 characters.");
        }

        Path destination = DIRECTORY.resolve(id + ".png");
        // REPLACE_EXISTING overwrites any file already named with this id that is not in the list,
        // such as one skipped during load.
        Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
        try {
            registerTexture(id, destination);
        } catch (IOException | RuntimeException exception) {
            // Removes the copy so no unlisted file remains, then rethrows to the caller.
            Files.deleteIfExists(destination);
            throw exception;
        }

        CustomCape cape = new CustomCape(id, name);
        CAPES.add(cape);
        saveMetadata();
        return Optional.of(cape);
    }

    public static boolean deleteCape(String id) throws IOException {
        load();
        // Built-in ids such as "hero" fail this pattern and return false before any lookup.
        if (id == null || !id.matches("custom_[1-9][0-9]*")) {
            return false;
        }

        CustomCape cape = CAPES.stream()
                .filter(entry -> entry.id().equals(id))
                .findFirst()
                .orElse(null);
        if (cape == null) {
            return false;
        }

        Path file = DIRECTORY.resolve(id + ".png").normalize();
        if (!file.getParent().equals(DIRECTORY.normalize())) {
            return false;
        }

        Files.deleteIfExists(file);
        CAPES.remove(cape);
        Identifier texture = TEXTURES.remove(id);
        if (texture != null) {
            // Frees the texture registered under this identifier in the game's texture manager.
            Minecraft.getInstance().getTextureManager().release(texture);
        }
        try {
            saveMetadata();
        } catch (IOException ignored) {
            // The cape file and texture are already gone, so a failed metadata write does not fail the delete.
        }
        return true;
    }

    private static void registerTexture(String id, Path file) throws IOException {
        NativeImage image;
        try (InputStream input = Files.newInputStream(file)) {
            image = NativeImage.read(input);
        }

        // On success the image passes to the DynamicTexture. On rejection nothing else owns it, so
        // it is closed here.
        if (image.getWidth() != 64 || image.getHeight() != 32) {
            image.close();
            throw new IOException("Invalid cape dimensions. Must be 64×32.");
        }

        // Yields cape:custom/custom_N. Registering the same id again replaces the previous texture
        // under that identifier.
        Identifier texture = Identifier.fromNamespaceAndPath("cape", "custom/" + id);
        DynamicTexture dynamicTexture = new DynamicTexture(() -> "Cape " + id, image);
        Minecraft.getInstance().getTextureManager().register(texture, dynamicTexture);
        TEXTURES.put(id, texture);
    }

    /**
     * Rewrites the whole array from CAPES in list order, replacing the previous file contents.
     */
    private static void saveMetadata() throws IOException {
        JsonArray array = new JsonArray();
        for (CustomCape cape : CAPES) {
            JsonObject object = new JsonObject();
            object.addProperty("id", cape.id());
            object.addProperty("name", cape.name());
            array.add(object);
        }

        Files.createDirectories(METADATA.getParent());
        Files.writeString(METADATA, GSON.toJson(array));
    }

    /**
     * The id doubles as the PNG base name and the TEXTURES key. addCape limits names to 15
     * characters, but names read during load are not length-checked.
     */
    public record CustomCape(String id, String name) {
    }
}
