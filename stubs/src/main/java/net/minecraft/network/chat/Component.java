/*
 * Stand-in for the game's text component: a literal text with its style, read back by getString.
 */
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public final class Component {
    private final String text;
    private final Style style;

    private Component(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(text, Style.EMPTY);
    }

    public Component withStyle(UnaryOperator<Style> update) {
        return new Component(text, update.apply(style));
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
