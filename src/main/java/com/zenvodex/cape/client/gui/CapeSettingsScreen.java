/*
 * Runs a cape settings screen that draws and hit-tests its own buttons instead of adding widgets.
 * Drawing and click handling both use buttonLeft and buttonY, so each button's drawn rectangle
 * matches its clickable one. Clicks toggle the view, cycle the filter, open a CapeScreen to pick
 * the default cape, or start keybind capture. After that, the next key press rebinds
 * OPEN_CAPE_MENU and saves the options. Back and onClose return to the parent screen.
 */
package com.zenvodex.cape.client.gui;

import com.zenvodex.cape.client.CapeClient;
import com.zenvodex.cape.client.CapeSettings;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class CapeSettingsScreen extends Screen {

    /**
     * Opaque ARGB color, used only for the title text.
     */
    private static final int CAPE_BLUE = 0xFF4B8DFE;
    private static final int BUTTON_WIDTH = 220;
    private static final int BUTTON_HEIGHT = 24;
    private final Screen parent;
    /**
     * Set by clicking the keybind button and cleared by the next key press in keyPressed; while it
     * is true, the keybind label shows a prompt.
     */
    private boolean awaitingKeybind;

    public CapeSettingsScreen(Screen parent) {
        super(Component.literal("Cape Settings"));
        this.parent = parent;
    }

    /**
     * Adds no widgets, because every button is drawn in extractRenderState and hit-tested in
     * mouseClicked.
     */
    @Override
    protected void init() {
    }

    /**
     * Centres the fixed-width buttons: with a screen width of 400, this gives 400 / 2 - 110 = 90.
     */
    private int buttonLeft() {
        return this.width / 2 - BUTTON_WIDTH / 2;
    }

    /**
     * Rows start at y 58 and step by 30, which leaves a 6-pixel gap under each 24-pixel button;
     * index 3 gives 148.
     */
    private int buttonY(int index) {
        return 58 + index * 30;
    }

    /**
     * Bounds are half-open, so a point at exactly x + width or y + height counts as outside.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void drawButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, String label, boolean enabled) {
        boolean hovered = enabled && isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        // The hover state picks between the highlighted and unhighlighted textures.
        Identifier texture = Identifier.fromNamespaceAndPath("cape", "textures/gui/cape_button_" + (hovered ? "highlighted" : "unhighlighted") + ".png");

        // The button background is only drawn when the texture is available
        if (this.minecraft.getResourceManager().getResource(texture).isPresent()) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, 64, 64);
        }

        // The label is centred on the screen rather than on x, which matches because the buttons
        // are centred; with a lineHeight of 9, the vertical offset is (24 - 9) / 2 = 7. Disabled
        // labels would be grey, but every current call passes enabled as true.
        graphics.text(this.font, label, this.width / 2 - this.font.width(label) / 2, y + (BUTTON_HEIGHT - this.font.lineHeight) / 2, enabled ? 0xFFFFFFFF : 0xFFAAAAAA, true);
    }

    private String getViewLabel() {
        return "View: " + (CapeSettings.getView() == CapeSettings.View.GRID ? "Grid" : "List");
    }

    private String getFilterLabel() {
        String filter = switch (CapeSettings.getFilter()) {
            case ALL -> "All";
            case UNOBTAINABLE -> "Unobtainable";
            case LIMITED_TIME -> "Limited Time Only";
            case CUSTOM -> "Custom Capes";
        };
        return "Filter: " + filter;
    }

    private String getDefaultCapeLabel() {
        return "Default Cape: " + CapeSettings.getDefaultCape();
    }

    private String getKeybindLabel() {
        if (awaitingKeybind)
            return "Press a key... (Esc to cancel)";
        // Shows the mapping's key through saveString.
        return "Edit Keybind: " + CapeClient.OPEN_CAPE_MENU.saveString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        String title = "Cape Settings";
        graphics.text(this.font, title, this.width / 2 - this.font.width(title) / 2, 25, CAPE_BLUE, true);

        int left = buttonLeft();
        this.drawButton(graphics, mouseX, mouseY, left, buttonY(0), this.getViewLabel(), true);
        this.drawButton(graphics, mouseX, mouseY, left, buttonY(1), this.getFilterLabel(), true);
        this.drawButton(graphics, mouseX, mouseY, left, buttonY(2), this.getDefaultCapeLabel(), true);
        this.drawButton(graphics, mouseX, mouseY, left, buttonY(3), this.getKeybindLabel(), true);
        // Back is anchored 40 pixels above the bottom edge, not placed by row index.
        this.drawButton(graphics, mouseX, mouseY, left, this.height - 40, "Back", true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; other buttons go to the superclass.
        if (event.button() != 0)
            return super.mouseClicked(event, doubleClick);

        double mouseX = event.x();
        double mouseY = event.y();

        int left = buttonLeft();

        if (isInside(mouseX, mouseY, left, buttonY(0), BUTTON_WIDTH, BUTTON_HEIGHT)) {
            CapeSettings.setView(CapeSettings.getView() == CapeSettings.View.GRID ? CapeSettings.View.LIST : CapeSettings.View.GRID);
            return true;
        }

        if (isInside(mouseX, mouseY, left, buttonY(1), BUTTON_WIDTH, BUTTON_HEIGHT)) {
            CapeSettings.Filter[] filters = CapeSettings.Filter.values();
            // Wraps from the last filter back to the first; with four constants, ordinal 3 gives
            // (3 + 1) % 4 = 0.
            int next = (CapeSettings.getFilter().ordinal() + 1) % filters.length;
            CapeSettings.setFilter(filters[next]);
            return true;
        }

        if (isInside(mouseX, mouseY, left, buttonY(2), BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // Passes this screen as the parent of the new CapeScreen.
            this.minecraft.setScreen(new CapeScreen(this, true));
            return true;
        }

        if (isInside(mouseX, mouseY, left, buttonY(3), BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // Only starts capture; the binding itself changes in keyPressed.
            awaitingKeybind = true;
            return true;
        }

        if (isInside(mouseX, mouseY, left, this.height - 40, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            this.onClose();
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While waiting for a keybind, the next key press becomes the new binding (Esc cancels)
        if (awaitingKeybind) {
            // Esc cancels without changing the binding, and returning true keeps the key from
            // reaching super.keyPressed.
            if (event.key() == InputConstants.KEY_ESCAPE) {
                awaitingKeybind = false;
                return true;
            }
            CapeClient.OPEN_CAPE_MENU.setKey(InputConstants.getKey(event));
            // Rebuilds the key mapping lookup so the new key takes effect, then saves the options
            // so it persists.
            KeyMapping.resetMapping();
            this.minecraft.options.save();
            awaitingKeybind = false;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Reached from the Back button and from any onClose call made by the superclass.
        this.minecraft.setScreen(parent);
    }
}
