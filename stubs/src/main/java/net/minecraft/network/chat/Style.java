/*
 * Stand-in for the game's text style: only boldness, which the mod sets.
 */
package net.minecraft.network.chat;

public record Style(boolean bold) {
    public static final Style EMPTY = new Style(false);

    public Style withBold(Boolean bold) {
        return new Style(bold != null && bold);
    }
}
