/*
 * Stand-in for the client's text field: while focused it takes typed characters (up to 32) and
 * Backspace; it draws its frame and its text, or its hint while empty.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private Component hint;
    private final int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    @Override
    public boolean charTyped(char character) {
        if (!isFocused() || Character.isISOControl(character)) {
            return false;
        }
        // A character always goes at the end, since this stub has no cursor; the client's EditBox
        // inserts at its cursor.
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled here; the client's EditBox also handles arrows, Delete, Home,
        // End and clipboard keys.
        if (!isFocused() || event.key() != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null) {
            graphics.text(font, hint.getString(), x + 4, textY, 0xFF707070, true);
        } else {
            graphics.text(font, value, x + 4, textY, 0xFFE0E0E0, true);
        }
    }
}
