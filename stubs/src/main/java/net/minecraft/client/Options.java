/*
 * Stand-in for the client's options: the key mappings, saved as key_<name>:<key> lines in the run
 * folder's options.txt and read back at start.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Options {
    private final Path file;

    public Options(Path file) {
        this.file = file;
    }

    public void load() {
        if (!Files.exists(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                int colon = line.lastIndexOf(':');
                // Only key_ lines are read; the client's Options also reads its other settings
                // from this file.
                if (!line.startsWith("key_") || colon < 0) {
                    continue;
                }
                KeyMapping mapping = KeyMapping.get(line.substring(4, colon));
                int code = InputConstants.getKeyCode(line.substring(colon + 1));
                if (mapping != null && code >= 0) {
                    mapping.setKey(InputConstants.Type.KEYSYM.getOrCreate(code));
                }
            }
        } catch (IOException exception) {
            // A read failure throws here; the client's Options logs it and keeps going.
            throw new UncheckedIOException(exception);
        }
        KeyMapping.resetMapping();
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : KeyMapping.all()) {
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException exception) {
            System.err.println("Failed to save options: " + exception);
        }
    }
}
