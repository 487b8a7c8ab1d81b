/*
 * Stand-in for the client's GUI drawing: records, in order, each text, fill, texture blit and
 * scissor change, so that what a screen draws can be printed and read.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final List<Drawn> drawn = new ArrayList<>();

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn("text", text, x, y, font.width(text), font.lineHeight, color));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", "", x1, y1, x2 - x1, y2 - y1, color));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        drawn.add(new Drawn("scissor", "", x1, y1, x2 - x1, y2 - y1, 0));
    }

    public void disableScissor() {
        drawn.add(new Drawn("scissor", "off", 0, 0, 0, 0, 0));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawn.add(new Drawn("blit", texture.toString(), x, y, width, height, 0));
    }

    public List<Drawn> getDrawn() {
        return List.copyOf(drawn);
    }

    /**
     * One drawing call: its kind, its text or texture, its rectangle and its colour.
     */
    public record Drawn(String kind, String text, int x, int y, int width, int height, int color) {
        @Override
        public String toString() {
            return kind + " " + (kind.equals("text") ? "\"" + text + "\"" : text) + " " + x + "," + y + " " + width + "x" + height
                    + (color == 0 ? "" : String.format(" #%08X", color));
        }
    }
}
