/*
 * Draws a searchable grid of cape tiles, four per row, with a settings icon at the top right and a
 * Done button at the bottom, and handles left clicks on them. Drawing and click handling each
 * rebuild the filtered list from the search box and compute each tile's position with the same
 * column and row arithmetic, so a tile is hit where it is drawn. Clicking a tile stores its id in
 * a local field and in CapeSelection, which persists it. The grid origin and search box are set up
 * in init.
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
    /**
     * Opaque ARGB colour for the title and the selected tile's label.
     */
    private static final int CAPE_BLUE = 0xFF4B8DFE;

    private static final int BUTTON_WIDTH = 100;
    private static final int BUTTON_HEIGHT = 24;

    /**
     * Texture dimensions handed to blit so it can map the drawn area onto texture coordinates.
     */
    private static final int FRAME_TEXTURE_SIZE = 88;
    private static final int BUTTON_TEXTURE_SIZE = 64;
    private static final int SETTINGS_TEXTURE_SIZE = 128;
    private static final int PREVIEW_TEXTURE_SIZE = 350;

    private static final int TILE_SIZE = 88;
    private static final int TILE_GAP = 12;
    /**
     * Horizontal distance between tile origins: 88 + 12 = 100.
     */
    private static final int TILE_STEP = TILE_SIZE + TILE_GAP;
    private static final int TILE_COLUMNS = 4;
    private static final int PREVIEW_DISPLAY_SIZE = 48;

    /**
     * Vertical distance between rows leaves 24 pixels under each tile for its label.
     */
    private static final int TILE_ROW_HEIGHT = TILE_SIZE + 24;

    /**
     * Ids here match the ids CapeSelection accepts when loading; names are the text the search
     * filters on, and previewId picks the preview image.
     */
    private static final List<CapeEntry> CAPES = List.of(
            new CapeEntry("Default Cape", "default", "default", true),
            new CapeEntry("No Cape", "none", "none", true),
            new CapeEntry("Cape", "cape", "cape", false),
            new CapeEntry("Migrator", "migrator", "migrator", false),
            new CapeEntry("Cherry Blossom", "cherry_blossom", "cherry_blossom", false),
            new CapeEntry("Mojang Studios", "mojang_studios", "mojang_studios", false),
            new CapeEntry("Purple Heart", "purple_heart", "purple_heart", false),
            new CapeEntry("15th Anniversary", "15th_anniversary", "15th_anniversary", false)
    );

    /**
     * Local copy of the stored id, compared with each tile's id to choose the highlighted frame
     * and blue label.
     */
    private String selectedCape = "default";
    private EditBox searchBox;
    private int gridLeft;
    private int gridTop;

    public CapeScreen() {
        super(Component.literal("Cape"));
    }

    @Override
    protected void init() {
        // Re-read each time init runs, so the highlight follows the stored choice.
        selectedCape = CapeSelection.getSelectedCape();

        // Search field is at most 260 wide and 100 narrower than the screen, e.g. 200 on a
        // 300-wide screen.
        int searchWidth = Math.min(260, this.width - 100);
        this.searchBox = new EditBox(
                this.font,
                this.width / 2 - searchWidth / 2,
                43,
                searchWidth,
                20,
                Component.literal("Search Capes")
        );
        this.searchBox.setHint(Component.literal("Search Capes..."));
        this.addRenderableWidget(this.searchBox);

        // Grid width is 4 * 88 + 3 * 12 = 388, centred by subtracting half of it from the screen
        // centre.
        int totalWidth = TILE_COLUMNS * TILE_SIZE + (TILE_COLUMNS - 1) * TILE_GAP;

        this.gridLeft = this.width / 2 - totalWidth / 2;
        this.gridTop = 92;
    }

    private List<CapeEntry> getVisibleCapes() {
        // The null check covers calls before init has created the box; the text is lower-cased and
        // trimmed. An empty search matches every name, since every string contains the empty
        // string, while "cher" keeps only Cherry Blossom.
        String search = this.searchBox == null
                ? ""
                : this.searchBox.getValue().toLowerCase(Locale.ROOT).trim();

        return CAPES.stream()
                .filter(cape -> cape.name().toLowerCase(Locale.ROOT).contains(search))
                .toList();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        String title = "Cape";
        graphics.text(this.font, title, this.width / 2 - this.font.width(title) / 2, 15, CAPE_BLUE, true);

        List<CapeEntry> visibleCapes = getVisibleCapes();

        for (int i = 0; i < visibleCapes.size(); i++) {
            CapeEntry cape = visibleCapes.get(i);

            // Tiles fill rows left to right over the filtered list, so positions shift as the
            // search narrows; the sixth visible cape (i = 5) lands in column 1, row 1, at gridLeft
            // + 100, gridTop + 112.
            int column = i % TILE_COLUMNS;
            int row = i / TILE_COLUMNS;

            int x = this.gridLeft + column * TILE_STEP;
            int y = this.gridTop + row * TILE_ROW_HEIGHT;

            boolean selected = cape.id().equals(selectedCape);

            // The frame texture is chosen by whether this tile's id is the selected one.
            Identifier frameTexture = texture("textures/gui/cape_frame_" + (selected ? "highlighted" : "unhighlighted") + ".png");
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    frameTexture,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    TILE_SIZE,
                    TILE_SIZE,
                    FRAME_TEXTURE_SIZE,
                    FRAME_TEXTURE_SIZE
            );

            Identifier preview = texture("textures/capes/previews/" + cape.previewId() + ".png");

            // Centres the 48-pixel preview in the 88-pixel tile with an offset of (88 - 48) / 2 =
            // 20 on each axis.
            int previewX = x + (TILE_SIZE - PREVIEW_DISPLAY_SIZE) / 2;
            int previewY = y + (TILE_SIZE - PREVIEW_DISPLAY_SIZE) / 2;

            // Checks that the preview resource exists before drawing it; when it doesn't, a "?"
            // centred in the tile is drawn instead.
            if (this.minecraft.getResourceManager().getResource(preview).isPresent()) {
                // This longer blit form samples the whole 350-pixel source region and fits it into
                // the 48-pixel square.
                graphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        preview,
                        previewX,
                        previewY,
                        0.0F,
                        0.0F,
                        PREVIEW_DISPLAY_SIZE,
                        PREVIEW_DISPLAY_SIZE,
                        PREVIEW_TEXTURE_SIZE,
                        PREVIEW_TEXTURE_SIZE,
                        PREVIEW_TEXTURE_SIZE,
                        PREVIEW_TEXTURE_SIZE
                );
            } else {
                String fallback = "?";
                graphics.text(
                        this.font,
                        fallback,
                        x + TILE_SIZE / 2 - this.font.width(fallback) / 2,
                        y + TILE_SIZE / 2 - font.lineHeight / 2,
                        0xffffffff,
                        true
                );
            }

            int textColor = selected ? CAPE_BLUE : 0xffffffff;

            // Label centred under the tile, 2 pixels below its bottom edge; a name wider than the
            // tile extends past both sides.
            graphics.text(
                    this.font,
                    cape.name(),
                    x + (TILE_SIZE - this.font.width(cape.name())) / 2,
                    y + TILE_SIZE + 2,
                    textColor,
                    true
            );
        }

        // Position and size of the settings icon must match the hit test in mouseClicked.
        drawCustomButton(graphics, this.width - 38, 10, 28, 28, "textures/gui/cape_settings_button.png", SETTINGS_TEXTURE_SIZE);

        // Same rectangle as the Done hit test in mouseClicked; hovering swaps in the highlighted
        // texture.
        int doneX = this.width / 2 - BUTTON_WIDTH / 2;
        int doneY = this.height - 38;

        boolean doneHovered = isInside(mouseX, mouseY, doneX, doneY, BUTTON_WIDTH, BUTTON_HEIGHT);
        String doneButton = "textures/gui/cape_button_" + (doneHovered ? "highlighted" : "unhighlighted") + ".png";

        drawCustomButton(graphics, doneX, doneY, BUTTON_WIDTH, BUTTON_HEIGHT, doneButton, BUTTON_TEXTURE_SIZE);

        // Text is centred horizontally and vertically within the 24-pixel button.
        graphics.text(
                this.font,
                "Done",
                this.width / 2 - this.font.width("Done") / 2,
                doneY + (BUTTON_HEIGHT - this.font.lineHeight) / 2,
                0xffffffff,
                true
        );
    }

    /**
     * Draws nothing when the texture is missing, though mouseClicked still responds to clicks in
     * that area.
     */
    private void drawCustomButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, String path, int textureSize) {
        Identifier texture = texture(path);

        if (this.minecraft.getResourceManager().getResource(texture).isPresent()) {
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    texture,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    width,
                    height,
                    textureSize,
                    textureSize
            );
        }
    }

    /**
     * Every texture in this screen resolves in the cape namespace.
     */
    private static Identifier texture(String path) {
        return Identifier.fromNamespaceAndPath("cape", path);
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Bounds are half-open: a point on the right or bottom edge is outside, so rectangles that
        // touch never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // Only the left button (0) is handled here; other buttons and clicks that miss every area
        // fall through to the base class, which can pass them on to the search box.
        if (button == 0) {
            int buttonX = this.width / 2 - BUTTON_WIDTH / 2;
            int buttonY = this.height - 38;

            // Done and settings are tested before the tiles, so they take the click if they
            // overlap a tile.
            if (isInside(mouseX, mouseY, buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)) {
                this.onClose();
                return true;
            }

            if (isInside(mouseX, mouseY, this.width - 38, 10, 28, 28)) {
                this.minecraft.setScreen(new CapeSettingsScreen(this));
                return true;
            }

            List<CapeEntry> visibleCapes = getVisibleCapes();

            for (int i = 0; i < visibleCapes.size(); i++) {
                int column = i % TILE_COLUMNS;
                int row = i / TILE_COLUMNS;

                int x = this.gridLeft + column * TILE_STEP;
                int y = this.gridTop + row * TILE_ROW_HEIGHT;

                // The hit area is 18 pixels taller than the tile so clicking the label below also
                // selects it; the first matching tile returns.
                if (isInside(mouseX, mouseY, x, y, TILE_SIZE, TILE_SIZE + 18)) {
                    CapeEntry cape = visibleCapes.get(i);
                    selectedCape = cape.id();
                    CapeSelection.setSelectedCape(selectedCape);
                    return true;
                }
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        // Clears the screen instead of returning to an earlier one.
        this.minecraft.setScreen(null);
    }

    /**
     * One picker entry: display name, stored id and preview image name.
     */
    private record CapeEntry(String name, String id, String previewId, boolean special) {
    }
}
