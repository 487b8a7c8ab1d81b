/*
 * Asks for the name of a custom cape after a PNG was picked in CapeScreen. Like
 * CapeSettingsScreen, it draws and hit-tests its own buttons; only the name field is a widget.
 * Add hands the file and the name to CustomCapeManager and returns to the parent on success;
 * a rejected image or name shows the reason under the field and adds nothing. Cancel and Escape
 * return to the parent without adding anything.
 */
package com.zenvodex.cape.client.gui;

import com.zenvodex.cape.client.CustomCapeManager;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class CustomCapeNameScreen extends Screen {

    private static final int CAPE_BLUE = 0xFF4B8DFE;
    private static final int ERROR_RED = 0xFFFF5555;
    private static final int BUTTON_WIDTH = 220;
    private static final int BUTTON_HEIGHT = 24;
    private final Screen parent;
    private final Path file;
    private EditBox nameBox;
    /**
     * Reason the last add was refused, drawn under the name field; null until then.
     */
    private String error;

    public CustomCapeNameScreen(Screen parent, Path file) {
        super(Component.literal("Name Custom Cape"));
        this.parent = parent;
        this.file = file;
    }

    /**
     * The name field takes focus at once, so typing goes straight into it. An empty name is
     * allowed: CustomCapeManager then names the cape "Custom #N".
     */
    @Override
    protected void init() {
        this.nameBox = new EditBox(this.font, buttonLeft(), 70, BUTTON_WIDTH, 20, Component.literal("Cape Name"));
        this.nameBox.setHint(Component.literal("Cape Name..."));
        this.addRenderableWidget(this.nameBox);
        this.setFocused(this.nameBox);
    }

    private int buttonLeft() {
        return this.width / 2 - BUTTON_WIDTH / 2;
    }

    /**
     * Rows below the name field, 30 apart: Add at 118, Cancel at 148.
     */
    private int buttonY(int index) {
        return 118 + index * 30;
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void drawButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, String label) {
        boolean hovered = isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        Identifier texture = Identifier.fromNamespaceAndPath("cape", "textures/gui/cape_button_" + (hovered ? "highlighted" : "unhighlighted") + ".png");

        if (this.minecraft.getResourceManager().getResource(texture).isPresent()) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, 64, 64);
        }

        graphics.text(this.font, label, this.width / 2 - this.font.width(label) / 2, y + (BUTTON_HEIGHT - this.font.lineHeight) / 2, 0xFFFFFFFF, true);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        String title = "Name Custom Cape";
        graphics.text(this.font, title, this.width / 2 - this.font.width(title) / 2, 25, CAPE_BLUE, true);

        String fileName = this.file.getFileName().toString();
        graphics.text(this.font, fileName, this.width / 2 - this.font.width(fileName) / 2, 50, 0xFFAAAAAA, true);

        if (this.error != null) {
            graphics.text(this.font, this.error, this.width / 2 - this.font.width(this.error) / 2, 98, ERROR_RED, true);
        }

        int left = buttonLeft();
        this.drawButton(graphics, mouseX, mouseY, left, buttonY(0), "Add Cape");
        this.drawButton(graphics, mouseX, mouseY, left, buttonY(1), "Cancel");
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0)
            return super.mouseClicked(event, doubleClick);

        int left = buttonLeft();

        if (isInside(event.x(), event.y(), left, buttonY(0), BUTTON_WIDTH, BUTTON_HEIGHT)) {
            this.addCape();
            return true;
        }

        if (isInside(event.x(), event.y(), left, buttonY(1), BUTTON_WIDTH, BUTTON_HEIGHT)) {
            this.onClose();
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * The manager's own messages explain a wrong file, size, name length or a full list; a failed
     * copy or read only gets a short text, with the details in the log.
     */
    private void addCape() {
        try {
            CustomCapeManager.addCape(this.file, this.nameBox.getValue());
            this.minecraft.setScreen(this.parent);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            this.error = exception.getMessage();
        } catch (IOException exception) {
            exception.printStackTrace();
            this.error = "Could not add that cape. Check the game log.";
        }
    }

    @Override
    public void onClose() {
        // Reached from Cancel and from Escape in the superclass.
        this.minecraft.setScreen(this.parent);
    }
}
