/*
 * Draws a searchable, scrollable four-column grid of cape tiles with a settings button and a Done
 * button, and turns left clicks on a tile into a cape choice that CapeSelection stores. Rendering
 * and click handling each recompute the same tile and button rectangles from the same constants
 * and fields, so a layout change must be made in both places. init sets the grid bounds that
 * scrolling, drawing and hit testing all read. scrollOffset is clamped again wherever the visible
 * set or the screen size can change.
 */
package com.zenvodex.cape.client.gui;

import com.zenvodex.cape.client.CapeSelection;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class CapeScreen extends Screen {
    private static final int CAPE_BLUE = 0xFF4B8DFE;
    private static final int FRAME_TEXTURE_SIZE = 88;
    private static final int BUTTON_TEXTURE_SIZE = 64;
    private static final int SETTINGS_TEXTURE_SIZE = 128;
    private static final int PREVIEW_TEXTURE_SIZE = 350;
    private static final int TILE_SIZE = 88;
    private static final int TILE_GAP = 12;
    private static final int TILE_STEP = TILE_SIZE + TILE_GAP;
    private static final int TILE_COLUMNS = 4;
    private static final int PREVIEW_DISPLAY_SIZE = 48;
    /**
     * Each row adds 24 px under the 88 px frame for the name label, so rows sit 112 px apart while
     * columns sit 100 px apart.
     */
    private static final int TILE_ROW_HEIGHT = TILE_SIZE + 24;
    private static final int GRID_BOTTOM_MARGIN = 48;
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Display names drive the search filter and previewId picks the preview texture file. Ids
     * should match the list CapeSelection accepts, since any other id is saved but reset to
     * "default" on the next load.
     */
    private static final List<CapeEntry> CAPES = List.of(
        new CapeEntry("Default Cape", "default", "default", true),
        new CapeEntry("No Cape", "none", "none", true),
        new CapeEntry("Cape", "cape", "cape", false),
        new CapeEntry("Migrator", "migrator", "migrator", false),
        new CapeEntry("Cherry Blossom", "cherry_blossom", "cherry_blossom", false),
        new CapeEntry("Mojang Studios", "mojang_studios", "mojang_studios", false),
        new CapeEntry("Purple Heart", "purple_heart", "purple_heart", false),
        new CapeEntry("15th Anniversary", "15th_anniversary", "15th_anniversary", false),
        new CapeEntry("Vanilla", "vanilla", "vanilla", false),
        new CapeEntry("MineCon 2012", "minecon_2012", "minecon_2012", false),
        new CapeEntry("Twisted", "twisted", "twisted", false),
        new CapeEntry("Hero", "hero", "hero", false),
        new CapeEntry("Copper", "copper", "copper", false),
        new CapeEntry("Aurora", "aurora", "aurora", false)
    );

    /**
     * Local copy of the chosen id, used only for highlighting and refreshed from CapeSelection in
     * init.
     */
    private String selectedCape = "default";
    private EditBox searchBox;
    private int gridLeft;
    private int gridTop;
    private int gridBottom;
    /**
     * Pixels the grid content is shifted up, kept between 0 and getMaxScroll().
     */
    private int scrollOffset;

    public CapeScreen() {
        super(Component.literal("Cape"));
    }

    @Override
    protected void init() {
        // Re-read here so the highlight matches the stored choice whenever the screen is
        // initialized, including after returning from the settings screen.
        this.selectedCape = CapeSelection.getSelectedCape();

        // The search box is at most 260 px wide and shrinks to leave 50 px on each side on narrow
        // screens.
        int searchWidth = Math.min(260, this.width - 100);
        this.searchBox = new EditBox(this.font, this.width / 2 - searchWidth / 2, 43, searchWidth, 20, Component.literal("Search Capes"));
        this.searchBox.setHint(Component.literal("Search Capes..."));
        this.addRenderableWidget(this.searchBox);

        // Four columns with no trailing gap: 4 * 100 - 12 = 388 px, centered horizontally.
        int gridWidth = TILE_COLUMNS * TILE_STEP - TILE_GAP;
        this.gridLeft = this.width / 2 - gridWidth / 2;
        this.gridTop = 92;
        // The viewport runs from y = 92 down to 48 px above the bottom and never has negative
        // height. scrollOffset keeps its old value across re-init but is clamped to the new size.
        this.gridBottom = Math.max(this.gridTop, this.height - GRID_BOTTOM_MARGIN);
        this.scrollOffset = clampScrollOffset(this.scrollOffset);
    }

    private List<CapeEntry> getVisibleCapes() {
        // Before init the box is null, and the empty query then matches every cape because
        // contains("") is true. Otherwise matching is case-insensitive and uses the display name,
        // not the id.
        String query = this.searchBox == null ? "" : this.searchBox.getValue().toLowerCase(Locale.ROOT).trim();
        return CAPES.stream()
            .filter(cape -> cape.name().toLowerCase(Locale.ROOT).contains(query))
            .toList();
    }

    // Work out how much vertical space the visible cape rows need.
    private int getContentHeight() {
        // Ceiling division: 14 capes give (14 + 3) / 4 = 4 rows and 4 * 112 - 12 = 436 px, with
        // the last row's trailing gap dropped.
        int rows = (getVisibleCapes().size() + TILE_COLUMNS - 1) / TILE_COLUMNS;
        return rows == 0 ? 0 : rows * TILE_ROW_HEIGHT - TILE_GAP;
    }

    // Keep the grid from scrolling past its last available row.
    private int getMaxScroll() {
        // On a 400 px tall screen the viewport is 400 - 48 - 92 = 260 px, so 436 px of content
        // allows 176 px of scrolling, while content that fits gives 0.
        return Math.max(0, getContentHeight() - (this.gridBottom - this.gridTop));
    }

    private int clampScrollOffset(int offset) {
        return Math.max(0, Math.min(offset, getMaxScroll()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        String title = "Cape";
        graphics.text(this.font, title, this.width / 2 - this.font.width(title) / 2, 15, CAPE_BLUE, true);

        List<CapeEntry> visibleCapes = getVisibleCapes();
        // Clamped every frame because typing in the search box can shrink the content below the
        // current offset.
        this.scrollOffset = clampScrollOffset(this.scrollOffset);

        // Clips tile drawing to the grid rectangle so partly scrolled rows are cut at its edges.
        graphics.enableScissor(this.gridLeft, this.gridTop, Math.min(this.width, this.gridLeft + TILE_COLUMNS * TILE_STEP - TILE_GAP), this.gridBottom);
        for (int i = 0; i < visibleCapes.size(); i++) {
            CapeEntry cape = visibleCapes.get(i);
            int column = i % TILE_COLUMNS;
            int row = i / TILE_COLUMNS;
            int x = this.gridLeft + column * TILE_STEP;
            int y = this.gridTop + row * TILE_ROW_HEIGHT - this.scrollOffset;
            // Skips rows lying wholly above or below the viewport, while partly visible rows are
            // drawn and then clipped.
            if (y + TILE_ROW_HEIGHT <= this.gridTop || y >= this.gridBottom) {
                continue;
            }

            boolean selected = cape.id().equals(this.selectedCape);
            Identifier frameTexture = texture("textures/gui/cape_frame_" + (selected ? "highlighted" : "unhighlighted") + ".png");
            graphics.blit(RenderPipelines.GUI_TEXTURED, frameTexture, x, y, 0, 0, TILE_SIZE, TILE_SIZE, FRAME_TEXTURE_SIZE, FRAME_TEXTURE_SIZE);

            Identifier preview = texture("textures/capes/previews/" + cape.previewId() + ".png");
            int previewX = x + (TILE_SIZE - PREVIEW_DISPLAY_SIZE) / 2;
            int previewY = y + (TILE_SIZE - PREVIEW_DISPLAY_SIZE) / 2;
            // A preview that is not found among the loaded resources is replaced by a centered "?"
            // instead of being drawn.
            if (this.minecraft.getResourceManager().getResource(preview).isPresent()) {
                // Draws the whole 350 px preview texture shrunk into a 48 px square, inset (88 -
                // 48) / 2 = 20 px inside the frame.
                graphics.blit(RenderPipelines.GUI_TEXTURED, preview, previewX, previewY, 0, 0, PREVIEW_DISPLAY_SIZE, PREVIEW_DISPLAY_SIZE, PREVIEW_TEXTURE_SIZE, PREVIEW_TEXTURE_SIZE, PREVIEW_TEXTURE_SIZE, PREVIEW_TEXTURE_SIZE);
            } else {
                String missing = "?";
                graphics.text(this.font, missing, x + TILE_SIZE / 2 - this.font.width(missing) / 2, y + TILE_SIZE / 2 - this.font.lineHeight / 2, 0xFFFFFFFF, true);
            }

            int textColor = selected ? CAPE_BLUE : 0xFFFFFFFF;
            // The name is centered under the frame, 2 px below it, inside the extra row height.
            graphics.text(this.font, cape.name(), x + (TILE_SIZE - this.font.width(cape.name())) / 2, y + TILE_SIZE + 2, textColor, true);
        }

        graphics.disableScissor();
        drawScrollbar(graphics, mouseX, mouseY);

        // Draw the settings button in the top-right corner.
        drawCustomButton(graphics, this.width - 38, 10, 28, 28, "textures/gui/cape_settings_button.png", SETTINGS_TEXTURE_SIZE);

        int doneWidth = 100;
        int doneHeight = 24;
        int doneX = this.width / 2 - doneWidth / 2;
        // This Done button geometry must match the copy in mouseClicked.
        int doneY = this.height - 38;
        boolean doneHovered = isInside(mouseX, mouseY, doneX, doneY, doneWidth, doneHeight);
        drawCustomButton(graphics, doneX, doneY, doneWidth, doneHeight, "textures/gui/cape_button_" + (doneHovered ? "highlighted" : "unhighlighted") + ".png", BUTTON_TEXTURE_SIZE);
        String doneText = "Done";
        graphics.text(this.font, doneText, this.width / 2 - this.font.width(doneText) / 2, doneY + (doneHeight - this.font.lineHeight) / 2, 0xFFFFFFFF, true);
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int contentHeight = getContentHeight();
        int viewportHeight = this.gridBottom - this.gridTop;
        // No bar is drawn when everything fits or the viewport has no height, which also means
        // contentHeight is positive for the division below.
        if (contentHeight <= viewportHeight || viewportHeight <= 0) {
            return;
        }

        // Placed 6 px right of the grid, but pulled in to stay 4 px inside the screen's right
        // edge.
        int barX = Math.min(this.width - SCROLLBAR_WIDTH - 4, this.gridLeft + TILE_COLUMNS * TILE_STEP - TILE_GAP + SCROLLBAR_WIDTH);
        graphics.fill(barX, this.gridTop, barX + SCROLLBAR_WIDTH, this.gridBottom, 0x66333333);

        // The thumb is proportional to the visible fraction, with a minimum of 18 px: 260 * 260 /
        // 436 = 155 px, leaving 105 px of travel.
        int thumbHeight = Math.max(18, viewportHeight * viewportHeight / contentHeight);
        int thumbTravel = viewportHeight - thumbHeight;
        // Maps scrollOffset 0..maxScroll onto 0..thumbTravel, so at the full 176 px scroll the
        // thumb sits 105 px below gridTop. The zero check avoids dividing by zero.
        int thumbY = this.gridTop + (getMaxScroll() == 0 ? 0 : thumbTravel * this.scrollOffset / getMaxScroll());
        boolean hovered = isInside(mouseX, mouseY, barX, thumbY, SCROLLBAR_WIDTH, thumbHeight);
        graphics.fill(barX, thumbY, barX + SCROLLBAR_WIDTH, thumbY + thumbHeight, hovered ? CAPE_BLUE : 0xFFCCCCCC);
    }

    private void drawCustomButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, String path, int textureSize) {
        Identifier id = texture(path);
        // A button with a missing texture is simply not drawn but still responds to clicks.
        if (this.minecraft.getResourceManager().getResource(id).isPresent()) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0, 0, width, height, textureSize, textureSize);
        }
    }

    private static Identifier texture(String path) {
        return Identifier.fromNamespaceAndPath("cape", path);
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Right and bottom edges are exclusive.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isInside(mouseX, mouseY, this.gridLeft, this.gridTop, TILE_COLUMNS * TILE_STEP - TILE_GAP, this.gridBottom - this.gridTop)) {
            // Each wheel event moves exactly one row of 112 px whatever its magnitude, and
            // scrolling up (positive scrollY) lowers the offset.
            this.scrollOffset = clampScrollOffset(this.scrollOffset - (int) Math.signum(scrollY) * TILE_ROW_HEIGHT);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only left clicks are handled here, and other buttons go to the default handling.
        if (button != 0) {
            return super.mouseClicked(event, doubleClick);
        }

        int doneWidth = 100;
        int doneHeight = 24;
        int doneX = this.width / 2 - doneWidth / 2;
        int doneY = this.height - 38;
        if (isInside(mouseX, mouseY, doneX, doneY, doneWidth, doneHeight)) {
            this.onClose();
            return true;
        }

        // Matches the settings button drawn at width - 38, 10 with a size of 28 by 28, and the new
        // screen is given this screen as its argument.
        if (isInside(mouseX, mouseY, this.width - 38, 10, 28, 28)) {
            this.minecraft.setScreen(new CapeSettingsScreen(this));
            return true;
        }

        // Tiles are only tested inside the grid rectangle, so the clipped-away part of a partly
        // scrolled tile cannot be clicked.
        if (isInside(mouseX, mouseY, this.gridLeft, this.gridTop, TILE_COLUMNS * TILE_STEP - TILE_GAP, this.gridBottom - this.gridTop)) {
            List<CapeEntry> visibleCapes = getVisibleCapes();
            for (int i = 0; i < visibleCapes.size(); i++) {
                int column = i % TILE_COLUMNS;
                int row = i / TILE_COLUMNS;
                int x = this.gridLeft + column * TILE_STEP;
                int y = this.gridTop + row * TILE_ROW_HEIGHT - this.scrollOffset;
                // The hit area is 88 px wide and 106 px tall, covering the frame and the name
                // label below it but not the full 24 px under the frame.
                if (isInside(mouseX, mouseY, x, y, TILE_SIZE, TILE_SIZE + 18)) {
                    CapeEntry cape = visibleCapes.get(i);
                    // Update both the live screen state and the saved selection.
                    this.selectedCape = cape.id();
                    CapeSelection.setSelectedCape(this.selectedCape);
                    return true;
                }
            }
            // Clicks in the gaps between tiles are consumed here rather than passed to the default
            // handling.
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        // Closes to no screen at all rather than returning to a previous screen.
        this.minecraft.setScreen(null);
    }

    private record CapeEntry(String name, String id, String previewId, boolean special) {
    }
}
