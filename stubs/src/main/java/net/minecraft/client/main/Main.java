/*
 * Stand-in for the game's start: does the loader's and the client's part and no more. It reads
 * fabric.mod.json, creates the main and client entry points and calls them, loads the options,
 * registers the client commands, joins a player, then takes one input command a line from
 * standard input and ticks the client after each:
 *   key <key name>, chat <text>, suggest <partial command>, click <x> <y> [button],
 *   scroll <x> <y> <amount>, type <text>, draw
 */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

/**
 * Drives the mod from lines of text instead of a window: start runs once, then handle runs once
 * per line, and mouseX and mouseY carry the last clicked or scrolled position into draw, starting
 * at -1 before any click or scroll. Unlike the real client's entry point, it opens no window and
 * runs no game loop, so time moves on only by the one tick after each line.
 */
public final class Main {
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();
    private static int mouseX = -1;
    private static int mouseY = -1;

    private Main() {
    }

    /**
     * The arguments are ignored here, whereas the real client's main parses its launch options
     * from them.
     */
    public static void main(String[] args) throws IOException {
        start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            handle(line);
        }
    }

    /**
     * Starts the mods as the loader does, then joins a player.
     */
    public static void start() {
        Minecraft client = Minecraft.getInstance();
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name.getAsString())).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
        }
        client.options.load();
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(COMMANDS, new CommandBuildContext());
        }
        client.player = new LocalPlayer(new ClientPacketListener());
        client.print("[join] Player joined the game");
    }

    /**
     * Runs one input command, waits for the work it started on other threads (such as a file
     * picker) to end, then ticks the client.
     */
    public static void handle(String line) {
        Minecraft client = Minecraft.getInstance();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        String[] parts = line.stripLeading().split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        String[] words = rest.isBlank() ? new String[0] : rest.trim().split(" +");
        switch (parts[0]) {
            case "key" -> key(client, rest.trim());
            case "chat" -> chat(client, rest);
            case "suggest" -> client.print("[suggest] " + String.join(" ",
                    COMMANDS.getCompletionSuggestions(rest.startsWith("/") ? rest.substring(1) : rest, new FabricClientCommandSource(client))));
            case "click" -> {
                mouseX = Integer.parseInt(words[0]);
                mouseY = Integer.parseInt(words[1]);
                if (client.screen != null) {
                    client.screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, words.length > 2 ? Integer.parseInt(words[2]) : 0), false);
                }
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(words[0]);
                mouseY = Integer.parseInt(words[1]);
                if (client.screen != null) {
                    client.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[2]));
                }
            }
            case "type" -> {
                for (char character : rest.toCharArray()) {
                    if (client.screen != null) {
                        client.screen.charTyped(character);
                    }
                }
            }
            case "draw" -> {
                if (client.screen == null) {
                    client.print("[draw] no screen");
                } else {
                    for (GuiGraphicsExtractor.Drawn drawn : draw(client).getDrawn()) {
                        client.print("[draw] " + drawn);
                    }
                }
            }
            case "" -> {
            }
            default -> client.print("[host] unknown input: " + line);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                try {
                    thread.join(10_000);
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        client.tick();
    }

    /**
     * Draws the open screen with the mouse where it was last clicked or scrolled.
     */
    public static GuiGraphicsExtractor draw(Minecraft client) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        client.screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    private static void key(Minecraft client, String name) {
        int code = InputConstants.getKeyCode(name);
        if (code < 0) {
            client.print("[host] unknown key: " + name);
        } else if (client.screen != null) {
            client.screen.keyPressed(new KeyEvent(code, 0, 0));
        } else {
            KeyMapping.click(code);
        }
    }

    /**
     * A line that starts with / runs as a client command; any other is sent to the server.
     */
    private static void chat(Minecraft client, String text) {
        if (!text.startsWith("/")) {
            client.player.connection.sendChat(text);
            return;
        }
        FabricClientCommandSource source = new FabricClientCommandSource(client);
        try {
            COMMANDS.execute(text.substring(1), source);
        } catch (IllegalArgumentException exception) {
            source.sendError(Component.literal(exception.getMessage()));
        }
    }

    private static JsonObject readModJson() {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("No fabric.mod.json on the class path");
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create entry point " + className, exception);
        }
    }
}
