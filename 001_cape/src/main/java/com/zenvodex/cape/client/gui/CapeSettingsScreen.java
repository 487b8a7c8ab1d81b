/*
 * Shows a settings page with a title and two lines of text, and returns to the screen it was
 * opened from when closed.
 */
package com.zenvodex.cape.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CapeSettingsScreen extends Screen {
    private static final int CAPE_BLUE = 0xFF4B8DFE;

    /**
     * Screen restored by onClose; CapeScreen passes itself, so closing this page goes back to the
     * cape grid.
     */
    private final Screen parent;

    public CapeSettingsScreen(Screen parent) {
        super(Component.literal("Cape Settings"));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.text(font, "Cape Settings", this.width / 2, 30, CAPE_BLUE, true);
        graphics.text(font, "Settings are coming soon!", this.width / 2, this.height / 2, 0xffffffff, true);
        graphics.text(font, "Press ESC to return", this.width / 2, this.height / 2 + 20, 0xffaaaaaa, true);
    }

    @Override
    public void onClose() {
        // Restores the parent instead of clearing the screen, so the parent's init runs again and
        // re-reads the stored cape.
        this.minecraft.setScreen(parent);
    }
}
