/*
 * Shows a scrollable four-column grid of capes, built-in entries followed by custom capes from
 * CustomCapeManager, filtered by a search box, and saves the clicked cape either as the current
 * selection or as the default cape. Each frame rebuilds the visible list, clamps the scroll offset
 * and redraws the tiles, the scrollbar and the hand-drawn Done, upload/delete and settings
 * buttons. Hover checks in the renderer and hit tests in mouseClicked repeat the same layout
 * arithmetic, so the two must change together. Right-clicking a custom cape arms a delete mode,
 * and the upload button then deletes that cape. Uploads open a PowerShell file dialog on a
 * background thread and hand the chosen file back to the client thread.
 */
package com.zenvodex.cape.client.gui;

import com.zenvodex.cape.client.CapeSelection;
import com.zenvodex.cape.client.CapeSettings;
import com.zenvodex.cape.client.CustomCapeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Has two modes, fixed at construction: normal selection, or default-cape selection, which saves
 * the click as the default and returns to the parent screen.
 */
public class CapeScreen extends Screen {

    /**
     * Opaque ARGB color used for the title, the selected cape's label and a hovered scrollbar
     * thumb.
     */
    private static final int CAPE_BLUE = 0xFF4B8DFE;

    /**
     * Full pixel size of each GUI texture, passed to blit so the whole image is sampled.
     */
    private static final int FRAME_TEXTURE_SIZE = 88;
    private static final int BUTTON_TEXTURE_SIZE = 64;
    private static final int SETTINGS_TEXTURE_SIZE = 28;
    private static final int PREVIEW_TEXTURE_SIZE = 350;

    /**
     * Layout in GUI pixels: each column advances TILE_STEP = 100, so four columns span 4 * 100 -
     * 12 = 388 pixels wide.
     */
    private static final int TILE_SIZE = 88;
    private static final int TILE_GAP = 12;
    private static final int TILE_STEP = TILE_SIZE + TILE_GAP;
    private static final int TILE_COLUMNS = 4;
    private static final int PREVIEW_DISPLAY_SIZE = 48;
    /**
     * Vertical step between rows: the 88-pixel tile plus 24 pixels for the name label drawn
     * beneath it.
     */
    private static final int TILE_ROW_HEIGHT = 112;

    /**
     * Side length of the square upload/delete button placed beside Done.
     */
    private static final int UPLOAD_SIZE = 16;

    /**
     * Built-in capes in display order; each entry reuses its id as the preview texture name, and
     * custom capes are appended after these in getVisibleCapes.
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
        new CapeEntry("Twisted", "twisted", "twisted", false),
        new CapeEntry("Hero", "hero", "hero", false),
        new CapeEntry("Copper", "copper", "copper", false),
        new CapeEntry("Aurora", "aurora", "aurora", false),
        new CapeEntry("Pan", "pan", "pan", false),
        new CapeEntry("Common", "common", "common", false),
        new CapeEntry("Follower's", "followers", "followers", false),
        new CapeEntry("Menace", "menace", "menace", false),
        new CapeEntry("Home", "home", "home", false),
        new CapeEntry("Mojang Office", "mojang_office", "mojang_office", false),
        new CapeEntry("Yearn", "yearn", "yearn", false),
        new CapeEntry("Founder's", "founders", "founders", false),
        new CapeEntry("Builder", "builder", "builder", false),
        new CapeEntry("Zombie Horse", "zombie_horse", "zombie_horse", false),
        new CapeEntry("15th Year", "15th_year", "15th_year", false),
        new CapeEntry("Minecraft Experience", "minecraft_experience", "minecraft_experience", false),
        new CapeEntry("Moonlight Trail", "moonlight_trail", "moonlight_trail", false),
        new CapeEntry("MineCon 2016", "minecon_2016", "minecon_2016", false),
        new CapeEntry("MineCon 2015", "minecon_2015", "minecon_2015", false),
        new CapeEntry("MineCon 2013", "minecon_2013", "minecon_2013", false),
        new CapeEntry("MineCon 2012", "minecon_2012", "minecon_2012", false),
        new CapeEntry("MineCon 2011", "minecon_2011", "minecon_2011", false),
        new CapeEntry("Realms Mapmaker", "realms_mapmaker", "realms_mapmaker", false),
        new CapeEntry("Mojang", "mojang", "mojang", false),
        new CapeEntry("Translator", "translator", "translator", false),
        new CapeEntry("Mojira Moderator", "mojira_moderator", "mojira_moderator", false),
        new CapeEntry("Mojang Classic", "mojang_classic", "mojang_classic", false),
        new CapeEntry("Cobalt", "cobalt", "cobalt", false),
        new CapeEntry("Scrolls", "scrolls", "scrolls", false),
        new CapeEntry("Turtle", "turtle", "turtle", false),
        new CapeEntry("Translator (Chinese)", "translator_chinese", "translator_chinese", false)
    );

    /**
     * Screen reopened on close or after a pick in default-selection mode; may be null when built
     * through the no-argument constructor.
     */
    private final Screen parent;
    /**
     * When true, a left-click stores the default cape through CapeSettings and right-click delete
     * is disabled.
     */
    private final boolean defaultCapeSelectionMode;

    /**
     * Id of the highlighted cape; overwritten from storage in init, so this initial value only
     * matters before init runs.
     */
    private String selectedCape = "default";
    /**
     * Id of the custom cape chosen for deletion; set together with deleteMode and cleared whenever
     * delete mode ends.
     */
    private String deleteCapeId;
    private boolean deleteMode;
    private EditBox searchBox;

    /**
     * Grid bounds, recomputed in init from the screen size and read by rendering, scrolling and
     * hit testing.
     */
    private int gridLeft;
    private int gridTop;
    private int gridBottom;

    /**
     * Pixels scrolled down from the first row; kept across init calls (such as a resize) and
     * re-clamped there instead of reset.
     */
    private int scrollOffset;

    /**
     * Opens in normal selection mode with no parent, so closing returns straight to the game.
     */
    public CapeScreen() {
        this(null, false);
    }

    public CapeScreen(Screen parent, boolean defaultCapeSelectionMode) {
        super(Component.literal(defaultCapeSelectionMode ? "Select Default Cape" : "Cape"));
        this.parent = parent;
        this.defaultCapeSelectionMode = defaultCapeSelectionMode;
    }

    /**
     * Runs when the screen opens and again on resize; reloads the stored selection and rebuilds
     * the search box and grid bounds.
     */
    @Override
    protected void init() {
        this.selectedCape = this.defaultCapeSelectionMode
            ? CapeSettings.getDefaultCape()
            : CapeSelection.getSelectedCape();

        // Search box is at most 260 pixels and leaves 100 pixels of margin; for a 320-pixel-wide
        // screen it is 220 pixels, centered.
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

        // 194 is half of the 388-pixel grid width, so the grid is centered horizontally.
        this.gridLeft = this.width / 2 - 194;
        this.gridTop = 92;

        // Leaves 48 pixels at the bottom for the Done row; the max keeps the viewport height from
        // going negative on very short screens.
        this.gridBottom = Math.max(
            this.gridTop,
            this.height - 48
        );

        // A resize can shrink the scroll range, so the kept offset is clamped again.
        this.scrollOffset = this.clampScrollOffset(this.scrollOffset);
    }

    /**
     * Rebuilt on every call, so newly added or deleted custom capes and search edits show at once;
     * matching is a case-insensitive substring test on the display name, and an empty query
     * matches every entry.
     */
    private List<CapeEntry> getVisibleCapes() {
        // The search box is null before init, so the query falls back to an empty string.
        String query = this.searchBox == null
            ? ""
            : this.searchBox.getValue()
            .toLowerCase(Locale.ROOT)
            .trim();

        // Copied into a mutable list because CAPES is immutable and custom entries must be
        // appended.
        List<CapeEntry> entries = new ArrayList<>(CAPES);
        for (CustomCapeManager.CustomCape cape : CustomCapeManager.getCapes()) {
            entries.add(new CapeEntry(cape.name(), cape.id(), cape.id(), false));
        }

        return entries.stream()
            .filter(entry -> entry.name()
                .toLowerCase(Locale.ROOT)
                .contains(query))
            .toList();
    }

    /**
     * Height of all rows, minus the trailing gap; for 10 capes, rows = (10 + 3) / 4 = 3 and height
     * = 3 * 112 - 12 = 324, while zero capes give 0.
     */
    private int getContentHeight() {
        int count = getVisibleCapes().size();
        int rows = (count + TILE_COLUMNS - 1) / TILE_COLUMNS;

        return rows == 0
            ? 0
            : rows * TILE_ROW_HEIGHT - TILE_GAP;
    }

    /**
     * How far the content can scroll; with 324 pixels of content and a 300-pixel viewport the
     * maximum is 24, and content that fits gives 0.
     */
    private int getMaxScroll() {
        return Math.max(
            0,
            this.getContentHeight()
                - (this.gridBottom - this.gridTop)
        );
    }

    /**
     * Keeps an offset within 0 through getMaxScroll, so scrolling or filtering never leaves blank
     * space at the top or past the end.
     */
    private int clampScrollOffset(int offset) {
        return Math.max(
            0,
            Math.min(offset, this.getMaxScroll())
        );
    }

    /**
     * Draws one frame: title, clipped tile grid, scrollbar, then the settings, Done and
     * upload/delete buttons with hover states taken from the mouse position.
     */
    @Override
    public void extractRenderState(
        GuiGraphicsExtractor graphics,
        int mouseX,
        int mouseY,
        float delta
    ) {
        super.extractRenderState(
            graphics,
            mouseX,
            mouseY,
            delta
        );

        String title = this.defaultCapeSelectionMode
            ? "Select Default Cape"
            : "Cape";

        graphics.text(
            this.font,
            title,
            this.width / 2 - this.font.width(title) / 2,
            15,
            CAPE_BLUE,
            true
        );

        List<CapeEntry> visibleCapes =
            this.getVisibleCapes();

        // Typing in the search box can shrink the list between frames, so the offset is re-clamped
        // before tiles are placed.
        this.scrollOffset =
            this.clampScrollOffset(
                this.scrollOffset
            );

        // Clips drawing to the grid rectangle (388 pixels wide, cut at the screen edge) so partly
        // scrolled rows are cut off at the top and bottom.
        graphics.enableScissor(
            this.gridLeft,
            this.gridTop,
            Math.min(
                this.width,
                this.gridLeft
                    + TILE_COLUMNS * TILE_STEP
                    - TILE_GAP
            ),
            this.gridBottom
        );

        for (
            int i = 0;
            i < visibleCapes.size();
            i++
        ) {
            CapeEntry cape =
                visibleCapes.get(i);

            // Index to grid cell; for i = 5, column = 1 and row = 1, giving x = gridLeft + 100 and
            // y = gridTop + 112 - scrollOffset.
            int column =
                i % TILE_COLUMNS;

            int row =
                i / TILE_COLUMNS;

            int x =
                this.gridLeft
                    + column * TILE_STEP;

            int y =
                this.gridTop
                    + row * TILE_ROW_HEIGHT
                    - this.scrollOffset;

            // Skips rows wholly above or below the viewport; rows that overlap an edge are still
            // drawn and clipped by the scissor.
            if (
                y
                    + TILE_ROW_HEIGHT
                    <= this.gridTop
                ) {
                continue;
            }

            if (
                y >= this.gridBottom
            ) {
                continue;
            }

            boolean selected =
                cape.id()
                    .equals(
                        this.selectedCape
                    );

            // Frame texture switches between highlighted and unhighlighted by comparing this
            // entry's id with selectedCape.
            Identifier frameTexture =
                texture(
                    "textures/gui/cape_frame_"
                        + (
                        selected
                            ? "highlighted"
                            : "unhighlighted"
                    )
                        + ".png"
                );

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

            boolean custom =
                CustomCapeManager
                    .isCustomCape(
                        cape.id()
                    );

            // Custom capes take their texture from CustomCapeManager, while built-ins use a
            // bundled preview image named after previewId.
            Identifier preview = custom
                ? CustomCapeManager.getTexture(cape.id())
                : texture(
                "textures/capes/previews/"
                    + cape.previewId()
                    + ".png"
            );

            // Custom textures are drawn at 64x32, built-in previews at 48x48; centering in the
            // 88-pixel tile gives offsets (12, 28) for custom and (20, 20) for built-ins.
            int previewWidth =
                custom
                    ? 64
                    : PREVIEW_DISPLAY_SIZE;

            int previewHeight =
                custom
                    ? 32
                    : PREVIEW_DISPLAY_SIZE;

            int previewX =
                x
                    + (
                    TILE_SIZE
                        - previewWidth
                )
                    / 2;

            int previewY =
                y
                    + (
                    TILE_SIZE
                        - previewHeight
                )
                    / 2;

            // Built-in previews are looked up in the resource manager before drawing, whereas a
            // custom cape only needs a non-null texture.
            boolean previewExists =
                preview != null
                    && (
                    custom
                        || this.minecraft
                        .getResourceManager()
                        .getResource(
                            preview
                        )
                        .isPresent()
                );

            if (previewExists) {
                // The source region equals the full texture size, so the whole 350x350 preview is
                // scaled down into the 48x48 display area.
                graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    preview,
                    previewX,
                    previewY,
                    0.0F,
                    0.0F,
                    previewWidth,
                    previewHeight,
                    custom
                        ? 64
                        : PREVIEW_TEXTURE_SIZE,
                    custom
                        ? 32
                        : PREVIEW_TEXTURE_SIZE,
                    custom
                        ? 64
                        : PREVIEW_TEXTURE_SIZE,
                    custom
                        ? 32
                        : PREVIEW_TEXTURE_SIZE
                );
            } else {
                // A centered question mark stands in for a preview that cannot be drawn.
                String missing = "?";

                graphics.text(
                    this.font,
                    missing,
                    x
                        + TILE_SIZE / 2
                        - this.font.width(
                        missing
                    )
                        / 2,
                    y
                        + TILE_SIZE / 2
                        - this.font.lineHeight / 2,
                    0xFFFFFFFF,
                    true
                );
            }

            int textColor =
                selected
                    ? CAPE_BLUE
                    : 0xFFFFFFFF;

            // Name label is centered on the tile 2 pixels below it; a name wider than 88 pixels
            // gets a negative offset and spreads past both tile edges.
            graphics.text(
                this.font,
                cape.name(),
                x
                    + (
                    TILE_SIZE
                        - this.font.width(
                        cape.name()
                    )
                )
                    / 2,
                y
                    + TILE_SIZE
                    + 2,
                textColor,
                true
            );
        }

        // Clipping ends here so the scrollbar and buttons outside the grid are drawn in full.
        graphics.disableScissor();

        this.drawScrollbar(
            graphics,
            mouseX,
            mouseY
        );

        // Settings button sits 10 pixels in from the top-right corner; mouseClicked uses the same
        // position.
        int settingsX =
            this.width
                - 10
                - SETTINGS_TEXTURE_SIZE;

        int settingsY = 10;

        boolean settingsHovered =
            isInside(
                mouseX,
                mouseY,
                settingsX,
                settingsY,
                SETTINGS_TEXTURE_SIZE,
                SETTINGS_TEXTURE_SIZE
            );

        String settingsTexture =
            "textures/gui/settings/cape_settings_button"
                + (
                settingsHovered
                    ? "_hovered"
                    : ""
            )
                + ".png";

        drawCustomButton(
            graphics,
            settingsX,
            settingsY,
            SETTINGS_TEXTURE_SIZE,
            SETTINGS_TEXTURE_SIZE,
            settingsTexture,
            SETTINGS_TEXTURE_SIZE
        );

        // Done button geometry; mouseClicked computes identical values for its hit test.
        int doneWidth = 100;
        int doneHeight = 24;

        int doneX =
            this.width / 2
                - doneWidth / 2;

        int doneY =
            this.height - 38;

        boolean doneHovered =
            isInside(
                mouseX,
                mouseY,
                doneX,
                doneY,
                doneWidth,
                doneHeight
            );

        drawCustomButton(
            graphics,
            doneX,
            doneY,
            doneWidth,
            doneHeight,
            "textures/gui/cape_button_"
                + (
                doneHovered
                    ? "highlighted"
                    : "unhighlighted"
            )
                + ".png",
            BUTTON_TEXTURE_SIZE
        );

        String doneText = "Done";

        graphics.text(
            this.font,
            doneText,
            this.width / 2
                - this.font.width(
                doneText
            )
                / 2,
            doneY
                + (
                doneHeight
                    - this.font.lineHeight
            )
                / 2,
            0xFFFFFFFF,
            true
        );

        // Upload button sits 8 pixels right of Done and is centered vertically: (24 - 16) / 2 = 4
        // pixels down.
        int uploadX =
            doneX
                + doneWidth
                + 8;

        int uploadY =
            doneY
                + (
                doneHeight
                    - UPLOAD_SIZE
            )
                / 2;

        boolean uploadHovered =
            isInside(
                mouseX,
                mouseY,
                uploadX,
                uploadY,
                UPLOAD_SIZE,
                UPLOAD_SIZE
            );

        // The same slot shows the delete texture while delete mode is armed, matching the action
        // mouseClicked takes there.
        String buttonTexture =
            this.deleteMode
                ? "textures/gui/cape_delete_custom_"
                : "textures/gui/cape_upload_button_";

        drawCustomButton(
            graphics,
            uploadX,
            uploadY,
            UPLOAD_SIZE,
            UPLOAD_SIZE,
            buttonTexture
                + (
                uploadHovered
                    ? "highlighted"
                    : "unhighlighted"
            )
                + ".png",
            UPLOAD_SIZE
        );

        // Tooltip is plain text drawn at the cursor and tells which action the button performs in
        // the current mode.
        if (uploadHovered) {
            String tooltip =
                this.deleteMode
                    ? "Delete Custom Cape"
                    : "Upload Custom Cape";

            graphics.text(
                this.font,
                tooltip,
                mouseX + 8,
                mouseY - 12,
                0xFFFFFFFF,
                true
            );
        }
    }

    /**
     * Draws a track and a thumb to the right of the grid, sized and placed in proportion to the
     * scroll state.
     */
    private void drawScrollbar(
        GuiGraphicsExtractor graphics,
        int mouseX,
        int mouseY
    ) {
        int contentHeight =
            this.getContentHeight();

        int viewportHeight =
            this.gridBottom
                - this.gridTop;

        // Nothing is drawn when the content fits or the viewport has no height.
        if (
            contentHeight <= viewportHeight
                || viewportHeight <= 0
        ) {
            return;
        }

        int scrollbarWidth = 6;

        // Track sits 6 pixels right of the grid but is pulled in to stay 4 pixels inside the
        // screen's right edge.
        int scrollbarX =
            Math.min(
                this.width
                    - scrollbarWidth
                    - 4,
                this.gridLeft
                    + TILE_COLUMNS
                    * TILE_STEP
                    - TILE_GAP
                    + 6
            );

        graphics.fill(
            scrollbarX,
            this.gridTop,
            scrollbarX
                + scrollbarWidth,
            this.gridBottom,
            0x66333333
        );

        // Thumb height is viewport share of the content with an 18-pixel minimum; a 300-pixel
        // viewport over 600 pixels of content gives 300 * 300 / 600 = 150.
        int thumbHeight =
            Math.max(
                18,
                viewportHeight
                    * viewportHeight
                    / contentHeight
            );

        int thumbTravel =
            viewportHeight
                - thumbHeight;

        // Thumb position scales the offset to the free track; with travel 150, offset 150 and max
        // scroll 300 it sits 75 pixels below gridTop, and the max of 1 keeps the divisor non-zero.
        int thumbY =
            this.gridTop
                + thumbTravel
                * this.scrollOffset
                / Math.max(
                1,
                this.getMaxScroll()
            );

        boolean hovered =
            isInside(
                mouseX,
                mouseY,
                scrollbarX,
                thumbY,
                scrollbarWidth,
                thumbHeight
            );

        graphics.fill(
            scrollbarX,
            thumbY,
            scrollbarX
                + scrollbarWidth,
            thumbY
                + thumbHeight,
            hovered
                ? CAPE_BLUE
                : 0xFFCCCCCC
        );
    }

    /**
     * Draws a button image stretched to the given size, but only if the texture exists; when it is
     * missing nothing is drawn and the button stays clickable.
     */
    private void drawCustomButton(
        GuiGraphicsExtractor graphics,
        int x,
        int y,
        int width,
        int height,
        String path,
        int textureSize
    ) {
        Identifier id = texture(path);

        if (
            this.minecraft
                .getResourceManager()
                .getResource(id)
                .isPresent()
        ) {
            graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                id,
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
     * Every GUI texture path here resolves inside the "cape" resource namespace.
     */
    private static Identifier texture(
        String path
    ) {
        return Identifier.fromNamespaceAndPath(
            "cape",
            path
        );
    }

    /**
     * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
     * do not.
     */
    private static boolean isInside(
        double mouseX,
        double mouseY,
        int x,
        int y,
        int width,
        int height
    ) {
        return mouseX >= x
            && mouseX < x + width
            && mouseY >= y
            && mouseY < y + height;
    }

    /**
     * Only the grid area scrolls, and each wheel event moves exactly one row (112 pixels) whatever
     * its magnitude; scrollY = 1 moves up, -1 moves down, both clamped.
     */
    @Override
    public boolean mouseScrolled(
        double mouseX,
        double mouseY,
        double scrollX,
        double scrollY
    ) {
        if (
            isInside(
                mouseX,
                mouseY,
                this.gridLeft,
                this.gridTop,
                TILE_COLUMNS
                    * TILE_STEP
                    - TILE_GAP,
                this.gridBottom
                    - this.gridTop
            )
        ) {
            this.scrollOffset =
                this.clampScrollOffset(
                    this.scrollOffset
                        - (int) Math.signum(
                        scrollY
                    )
                        * TILE_ROW_HEIGHT
                );

            return true;
        }

        return super.mouseScrolled(
            mouseX,
            mouseY,
            scrollX,
            scrollY
        );
    }

    /**
     * Right-clicks in the grid are handled first, then left-clicks on Done, upload/delete,
     * settings and tiles, in that order; anything unhandled reaches the base class, which serves
     * widgets such as the search box.
     */
    @Override
    public boolean mouseClicked(
        MouseButtonEvent event,
        boolean doubleClick
    ) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // Grid rectangle matching the scissor area used when drawing tiles.
        boolean insideGrid =
            isInside(
                mouseX,
                mouseY,
                this.gridLeft,
                this.gridTop,
                TILE_COLUMNS
                    * TILE_STEP
                    - TILE_GAP,
                this.gridBottom
                    - this.gridTop
            );

        // Right-click on a custom cape arms delete mode for it
        if (
            button == 1
                && insideGrid
        ) {
            // Delete mode is not offered while picking a default, so the click is consumed without
            // effect.
            if (
                this.defaultCapeSelectionMode
            ) {
                return true;
            }

            // Repeats the renderer's cell placement so clicks land on the tile that is drawn
            // there.
            List<CapeEntry> visibleCapes =
                this.getVisibleCapes();

            for (
                int i = 0;
                i < visibleCapes.size();
                i++
            ) {
                int column =
                    i % TILE_COLUMNS;

                int row =
                    i / TILE_COLUMNS;

                int x =
                    this.gridLeft
                        + column
                        * TILE_STEP;

                int y =
                    this.gridTop
                        + row
                        * TILE_ROW_HEIGHT
                        - this.scrollOffset;

                // Each tile's clickable height is 88 + 18 = 106 pixels, covering the name label as
                // well as the frame.
                if (
                    y
                        + TILE_SIZE
                        + 18
                        <= this.gridTop
                ) {
                    continue;
                }

                if (
                    y
                        >= this.gridBottom
                ) {
                    continue;
                }

                if (
                    isInside(
                        mouseX,
                        mouseY,
                        x,
                        y,
                        TILE_SIZE,
                        TILE_SIZE
                        + 18
                    )
                ) {
                    CapeEntry cape =
                        visibleCapes.get(i);

                    // Only custom capes can be armed for deletion; right-clicking a built-in cape
                    // is consumed and leaves the state unchanged.
                    if (
                        CustomCapeManager
                            .isCustomCape(
                                cape.id()
                            )
                    ) {
                        this.deleteMode =
                            true;

                        this.deleteCapeId =
                            cape.id();
                    }

                    return true;
                }
            }

            // Right-clicks in gaps between tiles are consumed too, so they never reach other
            // handlers.
            return true;
        }

        if (button == 0) {
            int doneWidth = 100;
            int doneHeight = 24;

            int doneX =
                this.width / 2
                    - doneWidth / 2;

            int doneY =
                this.height - 38;

            // Done closes through onClose, so the destination depends on the mode.
            if (
                isInside(
                    mouseX,
                    mouseY,
                    doneX,
                    doneY,
                    doneWidth,
                    doneHeight
                )
            ) {
                this.onClose();
                return true;
            }

            int uploadX =
                doneX
                    + doneWidth
                    + 8;

            int uploadY =
                doneY
                    + (
                    doneHeight
                        - UPLOAD_SIZE
                )
                    / 2;

            if (
                isInside(
                    mouseX,
                    mouseY,
                    uploadX,
                    uploadY,
                    UPLOAD_SIZE,
                    UPLOAD_SIZE
                )
            ) {
                // The button deletes the armed cape in delete mode and opens the file picker
                // otherwise, matching the texture drawn for it.
                if (
                    this.deleteMode
                ) {
                    this.deleteSelectedCustomCape();
                } else {
                    this.openUploadPicker();
                }

                return true;
            }

            int settingsX =
                this.width
                    - 10
                    - SETTINGS_TEXTURE_SIZE;

            int settingsY = 10;

            if (
                isInside(
                    mouseX,
                    mouseY,
                    settingsX,
                    settingsY,
                    SETTINGS_TEXTURE_SIZE,
                    SETTINGS_TEXTURE_SIZE
                )
            ) {
                // Settings open with this screen as parent so they can return here.
                this.minecraft
                    .setScreen(
                        new CapeSettingsScreen(
                            this
                        )
                    );

                return true;
            }

            if (
                insideGrid
            ) {
                List<CapeEntry> visibleCapes =
                    this.getVisibleCapes();

                for (
                    int i = 0;
                    i < visibleCapes.size();
                    i++
                ) {
                    int column =
                        i % TILE_COLUMNS;

                    int row =
                        i / TILE_COLUMNS;

                    int x =
                        this.gridLeft
                            + column
                            * TILE_STEP;

                    int y =
                        this.gridTop
                            + row
                            * TILE_ROW_HEIGHT
                            - this.scrollOffset;

                    if (
                        y
                            + TILE_SIZE
                            + 18
                            <= this.gridTop
                    ) {
                        continue;
                    }

                    if (
                        y
                            >= this.gridBottom
                    ) {
                        continue;
                    }

                    if (
                        isInside(
                            mouseX,
                            mouseY,
                            x,
                            y,
                            TILE_SIZE,
                            TILE_SIZE
                            + 18
                        )
                    ) {
                        CapeEntry cape =
                            visibleCapes.get(i);

                        // Any left-click selection cancels a pending delete.
                        this.deleteMode =
                            false;

                        this.deleteCapeId =
                            null;

                        // Default-selection mode stores the default and returns to the parent at
                        // once; normal mode stores the selection and stays open for further picks.
                        if (
                            this.defaultCapeSelectionMode
                        ) {
                            CapeSettings
                                .setDefaultCape(
                                    cape.id()
                                );

                            this.minecraft
                                .setScreen(
                                    this.parent
                                );
                        } else {
                            this.selectedCape =
                                cape.id();

                            CapeSelection
                                .setSelectedCape(
                                    this.selectedCape
                                );
                        }

                        return true;
                    }
                }

                // Left-clicks on empty grid space are consumed and keep delete mode armed.
                return true;
            }

            // A left-click anywhere else disarms delete mode, but the click still goes on to the
            // base class below.
            if (
                this.deleteMode
                    && !isInside(
                    mouseX,
                    mouseY,
                    uploadX,
                    uploadY,
                    UPLOAD_SIZE,
                    UPLOAD_SIZE
                )
            ) {
                this.deleteMode =
                    false;

                this.deleteCapeId =
                    null;
            }
        }

        return super.mouseClicked(
            event,
            doubleClick
        );
    }

    /**
     * Deletes the armed custom cape unless it is invalid or set as the default, then clears delete
     * mode and re-clamps scrolling; chat messages report refusals and failures only when a player
     * exists.
     */
    private void deleteSelectedCustomCape() {
        // Bails out and disarms if nothing is armed or the id no longer names a custom cape.
        if (
            !this.deleteMode
                || this.deleteCapeId == null
                || !CustomCapeManager
                .isCustomCape(
                    this.deleteCapeId
                )
        ) {
            this.deleteMode = false;
            this.deleteCapeId = null;

            return;
        }

        // The current default cape cannot be deleted, so the request is refused with a chat
        // message.
        if (
            this.deleteCapeId.equals(
                CapeSettings.getDefaultCape()
            )
        ) {
            if (
                this.minecraft.player != null
            ) {
                // The notice is shown in the player's own chat only, so it only appears while in
                // a world.
                this.minecraft.player.displayClientMessage(
                    Component.literal("You cannot delete this cape because it is selected as the default!"),
                    false
                );
            }
            this.deleteMode = false;
            this.deleteCapeId = null;

            return;
        }

        try {
            // A false result means the manager did not delete the cape, reported in chat;
            // exceptions are logged and reported separately below.
            boolean deleted =
                CustomCapeManager
                    .deleteCape(
                        this.deleteCapeId
                    );

            if (deleted) {
                // If the deleted cape was the current selection, the selection falls back to the
                // stored default, which the check above guarantees is a different cape.
                if (
                    this.selectedCape.equals(
                        this.deleteCapeId
                    )
                ) {
                    this.selectedCape =
                        CapeSettings
                            .getDefaultCape();

                    CapeSelection
                        .setSelectedCape(
                            this.selectedCape
                        );
                }
            } else if (
                this.minecraft.player != null
            ) {
                this.minecraft.player.displayClientMessage(
                    Component.literal("Could not delete that custom cape."),
                    false
                );
            }
        } catch (
            IOException | RuntimeException exception
        ) {
            exception.printStackTrace();

            if (
                this.minecraft.player != null
            ) {
                this.minecraft.player.displayClientMessage(
                    Component.literal("Could not delete that custom cape. Check the game log."),
                    false
                );
            }
        }

        // Delete mode ends after every attempt, whether it succeeded or failed.
        this.deleteMode = false;
        this.deleteCapeId = null;

        // Removing a cape can shorten the grid by a row, so the offset is re-clamped.
        this.scrollOffset =
            this.clampScrollOffset(
                this.scrollOffset
            );
    }

    /**
     * Refuses once 15 custom capes exist; otherwise asks for a PNG file on a daemon thread so the
     * game keeps rendering while the dialog is open.
     */
    private void openUploadPicker() {
        if (
            CustomCapeManager
                .getCapeCount()
                >= CustomCapeManager.MAX_CAPES
        ) {
            if (
                this.minecraft.player != null
            ) {
                this.minecraft.player.displayClientMessage(
                    Component.literal("You have reached the maximum of 15 custom capes."),
                    false
                );
            }
            return;
        }

        // Shows a Windows file dialog through PowerShell on a background thread
        Thread pickerThread =
            new Thread(
                () -> {
                    // The script prints the chosen path to standard output only when the dialog
                    // returns OK, so a cancelled dialog yields no output line.
                    String script =
                        "[Console]::OutputEncoding = New-Object System.Text.UTF8Encoding $false; "
                            +
                            "Add-Type -AssemblyName System.Windows.Forms; "
                            +
                            "$dialog = New-Object System.Windows.Forms.OpenFileDialog; "
                            +
                            "$dialog.Title = 'Upload Custom Cape'; "
                            +
                            "$dialog.Filter = 'Custom Capes (*.png)|*.png'; "
                            +
                            "$dialog.Multiselect = $false; "
                            +
                            "if ($dialog.ShowDialog() -eq 'OK') { [Console]::WriteLine($dialog.FileName) }";

                    try {
                        // Windows Forms dialogs require a single-threaded apartment, hence -STA;
                        // -NoProfile skips loading the user's PowerShell profile.
                        Process process =
                            new ProcessBuilder(
                                "powershell.exe",
                                "-NoProfile",
                                "-STA",
                                "-Command",
                                script
                            ).start();

                        String selectedPath;

                        try (
                            BufferedReader reader =
                                new BufferedReader(
                                    new InputStreamReader(
                                        process.getInputStream(),
                                        StandardCharsets.UTF_8
                                    )
                                )
                        ) {
                            // Only the first output line is read, and it is read before waitFor so
                            // the process cannot stall on a full output pipe.
                            selectedPath =
                                reader.readLine();
                        }

                        int exitCode =
                            process.waitFor();

                        // A non-zero exit, a cancelled dialog or a blank line ends the attempt
                        // silently.
                        if (
                            exitCode != 0
                                || selectedPath == null
                                || selectedPath.isBlank()
                        ) {
                            return;
                        }

                        File file =
                            new File(
                                selectedPath
                            );

                        // Only an existing regular file whose name ends in .png, in any letter
                        // case, is accepted.
                        if (
                            !file.isFile()
                                || !file.getName()
                                .toLowerCase(
                                    Locale.ROOT
                                )
                                .endsWith(
                                    ".png"
                                )
                        ) {
                            return;
                        }

                        // The screen change must happen on the client thread, and only if this
                        // screen is still showing, so a dialog answered after the user left does
                        // not pull them back.
                        this.minecraft.execute(
                            () -> {
                                if (
                                    this.minecraft.screen
                                        == this
                                ) {
                                    this.minecraft.setScreen(
                                        new CustomCapeNameScreen(
                                            this,
                                            file.toPath()
                                        )
                                    );
                                }
                            }
                        );
                    } catch (
                        IOException exception
                    ) {
                        // Failure to start or read PowerShell is only logged; the user gets no
                        // chat message.
                        exception.printStackTrace();
                    } catch (
                        InterruptedException exception
                    ) {
                        // Restores the interrupt flag so the thread's interrupted state is not
                        // lost.
                        Thread.currentThread()
                            .interrupt();
                    }
                },
                "Cape-File-Picker"
            );

        // Daemon thread, so a dialog still open does not keep the JVM alive at exit.
        pickerThread.setDaemon(true);
        pickerThread.start();
    }

    /**
     * In default-selection mode returns to the parent; in normal mode passes null, which closes
     * the GUI back to the game.
     */
    @Override
    public void onClose() {
        this.minecraft.setScreen(
            this.defaultCapeSelectionMode
                ? this.parent
                : null
        );
    }

    /**
     * One grid entry: display name, stored id, and the preview texture name used for built-in
     * capes.
     */
    private record CapeEntry(
        String name,
        String id,
        String previewId,
        boolean special
    ) {
    }
}
