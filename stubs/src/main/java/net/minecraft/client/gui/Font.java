/*
 * Stand-in for the client's font: every character is 6 pixels wide and a line is 9 pixels high.
 */
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
