package com.zenvodex.cape;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.main.Main;

/**
 * Starts the stand-in client with the mod once per test JVM, in a fresh run folder, and feeds it
 * input lines as the start command does.
 */
public final class TestClient {
    public static final Path RUN = Path.of("target", "test-run");
    public static final Path CONFIG = RUN.resolve("config");
    /**
     * The file the powershell.exe stand-in answers, set in pom.xml.
     */
    public static final Path UPLOAD = Path.of(System.getenv("CAPE_UPLOAD_FILE"));
    private static boolean started;

    private TestClient() {
    }

    /**
     * Empties the run folder; files written after this and before start are what the client
     * finds at start.
     */
    public static void clean() {
        if (Files.exists(RUN)) {
            try (Stream<Path> files = Files.walk(RUN)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        System.setProperty("host.runDir", RUN.toString());
    }

    public static Minecraft start() {
        if (!started) {
            if (System.getProperty("host.runDir") == null) {
                clean();
            }
            Main.start();
            started = true;
        }
        return Minecraft.getInstance();
    }

    /**
     * Runs the input lines and answers what the client printed meanwhile.
     */
    public static List<String> run(String... lines) {
        Minecraft client = start();
        int before = client.getPrinted().size();
        for (String line : lines) {
            Main.handle(line);
        }
        List<String> printed = client.getPrinted();
        return printed.subList(before, printed.size());
    }

    public static List<Drawn> draw() {
        return Main.draw(Minecraft.getInstance()).getDrawn();
    }

    public static List<String> texts() {
        return draw().stream().filter(drawn -> drawn.kind().equals("text")).map(Drawn::text).toList();
    }

    /**
     * Clicks the middle of the first drawn text that equals text.
     */
    public static List<String> clickText(String text, int button) {
        Drawn drawn = draw().stream()
                .filter(entry -> entry.kind().equals("text") && entry.text().equals(text))
                .findFirst()
                .orElseThrow(() -> new AssertionError("Not drawn: " + text));
        return run("click " + (drawn.x() + drawn.width() / 2) + " " + (drawn.y() + drawn.height() / 2) + " " + button);
    }

    public static List<String> clickText(String text) {
        return clickText(text, 0);
    }

    public static void writePng(Path file, int width, int height) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
