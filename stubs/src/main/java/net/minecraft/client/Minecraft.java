/*
 * Stand-in for the game client: holds the player, the open screen, the options, the textures and
 * resources; opens screens at the GUI size of an 854×480 window, runs the end-of-tick listeners
 * and the tasks handed to execute, and prints what the player would see.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options(FabricLoader.getInstance().getConfigDir().getParent().resolve("options.txt"));
    public final Font font = new Font();

    private final int guiWidth = 854;
    private final int guiHeight = 480;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a screen, or closes the open one with null; the new screen is sized and initialised.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
        print("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\""));
    }

    /**
     * Queues a task to run on the client thread at the end of the next tick.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * Prints a line of what the player sees (screen changes, chat, command feedback) and keeps it.
     */
    public void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    public List<String> getPrinted() {
        synchronized (printed) {
            return List.copyOf(printed);
        }
    }
}
