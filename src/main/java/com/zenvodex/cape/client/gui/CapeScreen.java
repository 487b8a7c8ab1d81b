/*
 * Presents a scrollable, searchable cape picker built from a fixed list of built-in entries plus
 * the custom capes reported by CustomCapeManager. The entries are drawn as a four-column tile grid
 * or a single-column list, depending on CapeSettings.getView(). Each frame and each mouse event
 * rebuild the visible list through getVisibleCapes. The layout fields set in init, together with
 * scrollOffset, map list indices to screen positions for both drawing and hit testing. A left
 * click stores an entry as the current cape through CapeSelection or, in default-selection mode,
 * stores it as the default and returns to the parent. A right click on a custom cape arms a delete
 * mode that turns the upload button into a delete button; otherwise that button starts a
 * background file picker whose result opens CustomCapeNameScreen.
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
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * Apart from the search box, every control is drawn and hit-tested by hand, so the coordinates in
 * the draw methods and in mouseClicked must stay identical.
 */
public class CapeScreen extends Screen {

    /**
     * ARGB colour used for the title, selected names, the "Selected" label and the hovered
     * scrollbar thumb.
     */
    private static final int CAPE_BLUE = 0xFF4B8DFE;

    /**
     * Source sizes of the GUI textures; each is passed as both texture width and height to blit,
     * so every texture is drawn whole.
     */
    private static final int FRAME_TEXTURE_SIZE = 88;
    private static final int BUTTON_TEXTURE_SIZE = 64;
    private static final int SETTINGS_TEXTURE_SIZE = 28;

    /**
     * Built-in preview images are read as 350-pixel squares and scaled down to 48 pixels in the
     * grid or 28 in the list.
     */
    private static final int PREVIEW_TEXTURE_SIZE = 350;
    /**
     * Grid geometry: columns are 88 + 12 = 100 pixels apart, and each grid row takes 88 + 24 = 112
     * pixels so the name fits under the frame.
     */
    private static final int TILE_SIZE = FRAME_TEXTURE_SIZE;
    private static final int TILE_GAP = 12;
    private static final int TILE_STEP = TILE_SIZE + TILE_GAP;
    private static final int TILE_COLUMNS = 4;
    private static final int TILE_ROW_HEIGHT = TILE_SIZE + 24;

    /**
     * List rows are 36 pixels tall and 40 apart; getContentHeight subtracts the 4-pixel gap once
     * after the last row.
     */
    private static final int LIST_ROW_HEIGHT = 36;
    private static final int LIST_ROW_STEP = LIST_ROW_HEIGHT + 4;
    /**
     * Displayed size of a built-in preview in the grid, and the width of a custom preview in the
     * list, which is drawn 48 by 24.
     */
    private static final int PREVIEW_DISPLAY_SIZE = 48;
    /**
     * Space kept below the scroll area for the Done and upload buttons, which sit 38 pixels above
     * the bottom.
     */
    private static final int GRID_BOTTOM_MARGIN = 48;

    private static final int SCROLLBAR_WIDTH = 6;
    private static final int UPLOAD_SIZE = 16;

    /**
     * Ids matched by the UNOBTAINABLE filter; membership is tested on CapeEntry.id, so these
     * strings must equal the exact lowercase ids.
     */
    private static final Set<String> UNOBTAINABLE_CAPES = Set.of(
            "migrator",
            "vanilla",
            "twisted",
            "founders",
            "mojang",
            "mojang_studios",
            "mojang_classic",
            "minecon_2011",
            "minecon_2012",
            "minecon_2013",
            "minecon_2015",
            "minecon_2016",
            "realms_mapmaker",
            "translator",
            "translator_chinese",
            "mojira_moderator",
            "scrolls",
            "cobalt",
            "millionth_customer",
            "db",
            "snowman",
            "spade",
            "prismarine",
            "turtle",
            "birthday",
            "valentine",
            "oxeye",
            "blueprint",
            "minecraft_experience",
            "moonlight_trail",
            "cherry_blossom",
            "purple_heart",
            "15th_anniversary",
            "followers",
            "mojang_office",
            "home",
            "menace",
            "yearn",
            "copper",
            "zombie_horse",
            "15th_year",
            "builder",
            "aurora"
    );

    /**
     * Ids matched by the LIMITED_TIME filter; it overlaps UNOBTAINABLE_CAPES and adds hero and
     * snow_golem, so one cape can pass both filters.
     */
    private static final Set<String> LIMITED_TIME_CAPES = Set.of(
            "migrator",
            "vanilla",
            "twisted",
            "founders",
            "minecon_2011",
            "minecon_2012",
            "minecon_2013",
            "minecon_2015",
            "minecon_2016",
            "minecraft_experience",
            "moonlight_trail",
            "cherry_blossom",
            "purple_heart",
            "15th_anniversary",
            "followers",
            "mojang_office",
            "home",
            "menace",
            "yearn",
            "copper",
            "zombie_horse",
            "15th_year",
            "builder",
            "aurora",
            "hero",
            "snow_golem"
    );

    /**
     * Built-in entries in display order; getVisibleCapes copies this immutable list before
     * appending custom capes. Every entry uses the same string for id and preview id.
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
            new CapeEntry("Translator (Chinese)", "translator_chinese", "translator_chinese", false),
            new CapeEntry("Test", "test", "test", false),
            new CapeEntry("Valentine", "valentine", "valentine", false),
            new CapeEntry("Blueprint", "blueprint", "blueprint", false),
            new CapeEntry("Oxeye", "oxeye", "oxeye", false),
            new CapeEntry("Birthday", "birthday", "birthday", false),
            new CapeEntry("Translator (Japanese)", "translator_japanese", "translator_japanese", false),
            new CapeEntry("Spade", "spade", "spade", false),
            new CapeEntry("Snowman", "snowman", "snowman", false),
            new CapeEntry("Millionth Customer", "millionth_customer", "millionth_customer", false),
            new CapeEntry("dB", "db", "db", false),
            new CapeEntry("Prismarine", "prismarine", "prismarine", false),
            new CapeEntry("Snow Golem", "snow_golem", "snow_golem", false)
    );

    /**
     * Screen restored when a default cape is chosen, or on close in default-selection mode; it is
     * null for the no-argument constructor.
     */
    private final Screen parent;
    /**
     * When true, clicks set the default cape instead of the current one, right-click deletion does
     * nothing, and the title changes.
     */
    private final boolean defaultCapeSelectionMode;
    /**
     * Id of the highlighted entry; init overwrites it from settings, so this initial value only
     * lasts until the first layout.
     */
    private String selectedCape = "default";

    /**
     * Custom cape armed for deletion by a right click; it is set and cleared together with
     * deleteMode.
     */
    private String deleteCapeId = null;
    private boolean deleteMode = false;
    private EditBox searchBox;
    /**
     * Viewport bounds computed in init from the window size; gridBottom is never above gridTop, so
     * the viewport height is never negative.
     */
    private int gridLeft;
    private int gridTop;
    private int gridBottom;

    /**
     * Pixels the content is shifted up; kept within [0, getMaxScroll()] by clamping in init, in
     * every frame, on wheel input and after a deletion.
     */
    private int scrollOffset;

    /**
     * Normal selection mode with no parent, so onClose leaves no screen open.
     */
    public CapeScreen() {
        this(null, false);
    }

    /**
     * The title given to Screen matches the text that extractRenderState draws.
     */
    public CapeScreen(Screen parent, boolean defaultCapeSelectionMode) {
        super(Component.literal(defaultCapeSelectionMode ? "Select Default Cape" : "Cape"));
        this.parent = parent;
        this.defaultCapeSelectionMode = defaultCapeSelectionMode;
    }

    /**
     * Runs when the screen opens and on each resize; it rebuilds the search box and layout, while
     * scrollOffset is kept and only re-clamped.
     */
    @Override
    protected void init() {
        // Reloads the highlight from whichever setting this mode edits, so returning from the
        // settings screen shows the stored value.
        this.selectedCape = this.defaultCapeSelectionMode
                ? CapeSettings.getDefaultCape()
                : CapeSelection.getSelectedCape();

        // Up to 260 pixels wide, but it shrinks to leave 50 pixels on each side of a narrow
        // window; for example, a 300-wide window gives 200.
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

        // Centres the 4 * 100 - 12 = 388-pixel grid, which matches getContentWidth; on an 854-wide
        // window, gridLeft = 427 - 194 = 233.
        this.gridLeft = this.width / 2 - (TILE_COLUMNS * TILE_STEP - TILE_GAP) / 2;
        this.gridTop = 92;
        // For example, a height of 480 gives gridBottom 432 and a 340-pixel viewport.
        this.gridBottom = Math.max(this.gridTop, this.height - GRID_BOTTOM_MARGIN);

        // Clamping needs gridTop and gridBottom set first, because getMaxScroll depends on the
        // viewport height.
        this.scrollOffset = clampScrollOffset(this.scrollOffset);
    }

    /**
     * Read from CapeSettings on every call, so a view change made on the settings screen applies
     * as soon as this screen draws again.
     */
    private boolean isListView() {
        return CapeSettings.getView() == CapeSettings.View.LIST;
    }

    /**
     * Width of the grid (four tiles and three gaps), of each list row, of the scissor, and of the
     * scroll and click area.
     */
    private int getContentWidth() {
        return 388;
    }

    /**
     * Height that counts as a visible, clickable entry: a 36-pixel list row, or the 88-pixel frame
     * plus 18 pixels below it, where the name is drawn.
     */
    private int getRowHeight() {
        return this.isListView() ? LIST_ROW_HEIGHT : 106;
    }

    /**
     * Vertical distance between rows; it is also the scroll amount per wheel event.
     */
    private int getRowStep() {
        return this.isListView() ? LIST_ROW_STEP : TILE_ROW_HEIGHT;
    }

    private int getColumns() {
        return this.isListView() ? 1 : TILE_COLUMNS;
    }

    private boolean isUnobtainable(CapeEntry cape) {
        return UNOBTAINABLE_CAPES.contains(cape.id());
    }

    private boolean isLimitedTime(CapeEntry cape) {
        return LIMITED_TIME_CAPES.contains(cape.id());
    }

    /**
     * Applies the filter chosen in CapeSettings; the CUSTOM case asks CustomCapeManager whether
     * the id is a custom cape.
     */
    private boolean matchesFilter(CapeEntry cape) {
        return switch (CapeSettings.getFilter()) {
            case ALL -> true;
            case UNOBTAINABLE -> this.isUnobtainable(cape);
            case LIMITED_TIME -> this.isLimitedTime(cape);
            case CUSTOM -> CustomCapeManager.isCustomCape(cape.id());
        };
    }

    /**
     * Rebuilt on every call with no cache, so search text, filter changes and added or deleted
     * custom capes apply at once. Drawing, hit testing and scrolling all see the same order.
     */
    private List<CapeEntry> getVisibleCapes() {
        // Before init creates the search box the query is empty, and an empty query is contained
        // in every name, so nothing is removed.
        String query = this.searchBox == null
                ? ""
                : this.searchBox.getValue().toLowerCase(Locale.ROOT).trim();

        List<CapeEntry> entries = new ArrayList<>(CAPES);

        // Custom capes come after the built-ins and reuse their id as preview id; drawCapePreview
        // loads their texture from CustomCapeManager instead.
        for (CustomCapeManager.CustomCape cape : CustomCapeManager.getCapes()) {
            entries.add(new CapeEntry(cape.name(), cape.id(), cape.id(), false));
        }

        // The search matches anywhere in the display name, ignoring case; ids are not searched.
        return entries.stream()
                .filter(cape -> cape.name().toLowerCase(Locale.ROOT).contains(query))
                .filter(this::matchesFilter)
                .toList();
    }

    /**
     * Total height of all rows without a trailing gap. For example, 10 capes in the grid make 3
     * rows, 3 * 112 - 12 = 324; 10 in the list give 10 * 40 - 4 = 396.
     */
    private int getContentHeight() {
        int count = this.getVisibleCapes().size();
        int columns = this.getColumns();
        // Ceiling division, so a partly filled last row still counts.
        int rows = (count + columns - 1) / columns;

        // With no visible capes the height is 0 rather than minus one gap.
        return rows == 0
                ? 0
                : rows * this.getRowStep() - (this.isListView() ? 4 : TILE_GAP);
    }

    /**
     * Zero when the content fits; for example, 396 pixels of content in a 340-pixel viewport gives
     * 56.
     */
    private int getMaxScroll() {
        return Math.max(0, this.getContentHeight() - (this.gridBottom - this.gridTop));
    }

    /**
     * The upper bound is applied first, so when the maximum is 0 every offset, including negative
     * ones, becomes 0.
     */
    private int clampScrollOffset(int offset) {
        return Math.max(0, Math.min(offset, this.getMaxScroll()));
    }

    /**
     * In list view every entry shares the left edge; in grid view, index 5 falls in column 1,
     * giving gridLeft + 100.
     */
    private int getCapeX(int index) {
        if (this.isListView()) {
            return this.gridLeft;
        }

        int column = index % TILE_COLUMNS;

        return this.gridLeft + column * TILE_STEP;
    }

    /**
     * Row by integer division with the column count, then shifted by the scroll; for example, grid
     * index 5 with scroll 30 gives gridTop + 112 - 30.
     */
    private int getCapeY(int index) {
        int row = index / this.getColumns();

        return this.gridTop + row * this.getRowStep() - this.scrollOffset;
    }

    /**
     * Returns the first visible entry whose box holds the point, or null between tiles or below
     * the last entry. Entries outside the viewport are skipped, so a click on a clipped part
     * selects nothing.
     */
    private CapeEntry getCapeAt(double mouseX, double mouseY) {
        List<CapeEntry> visibleCapes = this.getVisibleCapes();

        for (int i = 0; i < visibleCapes.size(); i++) {
            int x = this.getCapeX(i);
            int y = this.getCapeY(i);

            // List rows are hit-tested across the full content width, grid tiles only over the
            // frame width.
            int width = this.isListView() ? this.getContentWidth() : TILE_SIZE;
            int height = this.getRowHeight();

            if (y + height > this.gridTop && y < this.gridBottom
                    && isInside(mouseX, mouseY, x, y, width, height)) {
                return visibleCapes.get(i);
            }
        }

        return null;
    }

    /**
     * Draws the title, then the clipped entries, then the scrollbar and buttons; disableScissor
     * must come before the buttons because they lie outside the viewport.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        String title = this.defaultCapeSelectionMode ? "Select Default Cape" : "Cape";

        graphics.text(
                this.font,
                title,
                this.width / 2 - this.font.width(title) / 2,
                15,
                CAPE_BLUE,
                true
        );

        List<CapeEntry> visibleCapes = this.getVisibleCapes();
        // Clamped every frame, so a list shortened by search, filter or a view change cannot leave
        // the offset past the end.
        this.scrollOffset = this.clampScrollOffset(this.scrollOffset);

        // Clips entries to the viewport so partly scrolled rows are cut at its edges; the right
        // edge never passes the window width.
        graphics.enableScissor(
                this.gridLeft,
                this.gridTop,
                Math.min(this.width, this.gridLeft + this.getContentWidth()),
                this.gridBottom
        );

        for (int i = 0; i < visibleCapes.size(); i++) {
            CapeEntry cape = visibleCapes.get(i);
            int x = this.getCapeX(i);
            int y = this.getCapeY(i);

            // Rows wholly above or below the viewport are skipped, using the same test as
            // getCapeAt.
            if (y + this.getRowHeight() <= this.gridTop || y >= this.gridBottom) {
                continue;
            }

            if (this.isListView()) {
                this.drawListCape(graphics, cape, x, y);
            } else {
                this.drawGridCape(graphics, cape, x, y);
            }
        }

        graphics.disableScissor();
        this.drawScrollbar(graphics, mouseX, mouseY);
        this.drawSettingsButton(graphics, mouseX, mouseY);
        this.drawBottomButtons(graphics, mouseX, mouseY);
    }

    /**
     * The frame texture depends on selection, the preview is centred in the frame, and the name is
     * centred under the frame; a name wider than 88 pixels gets a negative offset.
     */
    private void drawGridCape(GuiGraphicsExtractor graphics, CapeEntry cape, int x, int y) {
        boolean selected = cape.id().equals(this.selectedCape);

        Identifier frameTexture = texture(
                "textures/gui/cape_frame_" + (selected ? "highlighted" : "unhighlighted") + ".png"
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

        this.drawCapePreview(graphics, cape, x, y, false);

        int textColor = selected ? CAPE_BLUE : 0xFFFFFFFF;

        graphics.text(
                this.font,
                cape.name(),
                x + (TILE_SIZE - this.font.width(cape.name())) / 2,
                y + TILE_SIZE + 2,
                textColor,
                true
        );
    }

    /**
     * Fills the row in a colour that marks selection, then draws the preview at the left and the
     * name at x + 42. A selected row also gets a right-aligned label 8 pixels from its edge, with
     * text centred vertically in the 36-pixel row.
     */
    private void drawListCape(GuiGraphicsExtractor graphics, CapeEntry cape, int x, int y) {
        boolean selected = cape.id().equals(this.selectedCape);
        int width = this.getContentWidth();

        graphics.fill(
                x,
                y,
                x + width,
                y + LIST_ROW_HEIGHT,
                selected ? 0xAA315FA8 : 0x88333333
        );

        this.drawCapePreview(graphics, cape, x + 4, y + 2, true);

        int textColor = selected ? CAPE_BLUE : 0xFFFFFFFF;

        graphics.text(
                this.font,
                cape.name(),
                x + 42,
                y + (LIST_ROW_HEIGHT - this.font.lineHeight) / 2,
                textColor,
                true
        );

        if (selected) {
            String selectedText = "Selected";
            graphics.text(
                    this.font,
                    selectedText,
                    x + width - this.font.width(selectedText) - 8,
                    y + (LIST_ROW_HEIGHT - this.font.lineHeight) / 2,
                    CAPE_BLUE,
                    true
            );
        }
    }

    /**
     * Custom capes use the manager's texture from a 64 by 32 source; built-ins load a 350-pixel
     * preview from the cape namespace. The box is centred in the tile or, in list view, in a
     * 36-pixel square starting at x.
     */
    private void drawCapePreview(GuiGraphicsExtractor graphics, CapeEntry cape, int x, int y, boolean list) {
        boolean custom = CustomCapeManager.isCustomCape(cape.id());

        Identifier preview = custom
                ? CustomCapeManager.getTexture(cape.id())
                : texture("textures/capes/previews/" + cape.previewId() + ".png");

        int previewWidth;
        int previewHeight;
        int previewX;
        int previewY;

        if (list) {
            previewWidth = custom ? PREVIEW_DISPLAY_SIZE : 28;
            previewHeight = custom ? PREVIEW_DISPLAY_SIZE / 2 : 28;
            // For example, a 48-wide custom preview gives previewX = x - 6, and a 28-wide built-in
            // gives x + 4.
            previewX = x + (LIST_ROW_HEIGHT - previewWidth) / 2;
            previewY = y + (LIST_ROW_HEIGHT - previewHeight) / 2;
        } else {
            // For example, a custom preview sits at x + 12, y + 28, and a 48-pixel built-in at x +
            // 20, y + 20.
            previewWidth = custom ? 64 : PREVIEW_DISPLAY_SIZE;
            previewHeight = custom ? 32 : PREVIEW_DISPLAY_SIZE;
            previewX = x + (TILE_SIZE - previewWidth) / 2;
            previewY = y + (TILE_SIZE - previewHeight) / 2;
        }

        // Custom textures are drawn whenever the manager returns one that is not null; built-in
        // previews are first looked up in the resource manager. If either check fails, a centred
        // "?" is drawn instead.
        boolean previewExists = preview != null && (
                custom || this.minecraft.getResourceManager().getResource(preview).isPresent()
        );

        if (previewExists) {
            // The source region equals the texture size, so the whole image is scaled into the
            // preview box.
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    preview,
                    previewX,
                    previewY,
                    0.0F,
                    0.0F,
                    previewWidth,
                    previewHeight,
                    custom ? 64 : PREVIEW_TEXTURE_SIZE,
                    custom ? 32 : PREVIEW_TEXTURE_SIZE,
                    custom ? 64 : PREVIEW_TEXTURE_SIZE,
                    custom ? 32 : PREVIEW_TEXTURE_SIZE
            );
        } else {
            String missing = "?";

            graphics.text(
                    this.font,
                    missing,
                    previewX + previewWidth / 2 - this.font.width(missing) / 2,
                    previewY + previewHeight / 2 - this.font.lineHeight / 2,
                    0xFFFFFFFF,
                    true
            );
        }
    }

    /**
     * Placed 10 pixels from the top and right edges, with a hovered texture variant; mouseClicked
     * repeats these coordinates.
     */
    private void drawSettingsButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int settingsX = this.width - SETTINGS_TEXTURE_SIZE - 10;
        int settingsY = 10;

        boolean hovered = isInside(
                mouseX,
                mouseY,
                settingsX,
                settingsY,
                SETTINGS_TEXTURE_SIZE,
                SETTINGS_TEXTURE_SIZE
        );

        String settingsTexture = "textures/gui/settings/cape_settings_button"
                + (hovered ? "_hovered" : "")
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
    }

    /**
     * Done is centred 38 pixels above the bottom. The 16-pixel upload or delete button sits 8
     * pixels to its right, centred vertically on it.
     */
    private void drawBottomButtons(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int doneWidth = 100;
        int doneHeight = 24;
        int doneX = this.width / 2 - doneWidth / 2;
        int doneY = this.height - 38;

        boolean doneHovered = isInside(mouseX, mouseY, doneX, doneY, doneWidth, doneHeight);

        drawCustomButton(
                graphics,
                doneX,
                doneY,
                doneWidth,
                doneHeight,
                "textures/gui/cape_button_" + (doneHovered ? "highlighted" : "unhighlighted") + ".png",
                BUTTON_TEXTURE_SIZE
        );

        String doneText = "Done";

        graphics.text(
                this.font,
                doneText,
                this.width / 2 - this.font.width(doneText) / 2,
                doneY + (doneHeight - this.font.lineHeight) / 2,
                0xFFFFFFFF,
                true
        );

        int uploadX = doneX + doneWidth + 8;
        int uploadY = doneY + (doneHeight - UPLOAD_SIZE) / 2;

        boolean uploadHovered = isInside(mouseX, mouseY, uploadX, uploadY, UPLOAD_SIZE, UPLOAD_SIZE);
        // Delete mode swaps the texture and hover text, so the same square acts as the delete
        // control.
        String buttonTexture = deleteMode ? "textures/gui/cape_delete_custom_" : "textures/gui/cape_upload_button_";

        drawCustomButton(
                graphics,
                uploadX,
                uploadY,
                UPLOAD_SIZE,
                UPLOAD_SIZE,
                buttonTexture + (uploadHovered ? "highlighted" : "unhighlighted") + ".png",
                UPLOAD_SIZE
        );

        // Hover text is plain text drawn beside the cursor, not a tooltip widget.
        if (uploadHovered) {
            String tooltip = deleteMode ? "Delete Custom Cape" : "Upload Custom Cape";
            graphics.text(this.font, tooltip, mouseX + 8, mouseY - 12, 0xFFFFFFFF, true);
        }
    }

    /**
     * Drawn only when the content is taller than the viewport. The thumb height is proportional to
     * the visible fraction, at least 18 pixels, and its position maps scrollOffset linearly onto
     * the remaining track.
     */
    private void drawScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int contentHeight = this.getContentHeight();
        int viewportHeight = this.gridBottom - this.gridTop;

        if (contentHeight <= viewportHeight || viewportHeight <= 0) {
            return;
        }

        // The track sits 6 pixels right of the content but is pulled in to stay 4 pixels from the
        // window edge.
        int barX = Math.min(this.width - SCROLLBAR_WIDTH - 4, this.gridLeft + this.getContentWidth() + 6);

        graphics.fill(
                barX,
                this.gridTop,
                barX + SCROLLBAR_WIDTH,
                this.gridBottom,
                0x66333333
        );

        // For example, a 340-pixel viewport and 396 pixels of content give a thumb of 340 * 340 /
        // 396 = 291 and travel of 49; at the maximum scroll of 56, thumbY = gridTop + 49.
        int thumbHeight = Math.max(18, viewportHeight * viewportHeight / contentHeight);
        int thumbTravel = viewportHeight - thumbHeight;

        int thumbY = this.gridTop + thumbTravel * this.scrollOffset / Math.max(1, this.getMaxScroll());

        // Hovering only changes the thumb colour.
        boolean hovered = isInside(mouseX, mouseY, barX, thumbY, SCROLLBAR_WIDTH, thumbHeight);

        graphics.fill(
                barX,
                thumbY,
                barX + SCROLLBAR_WIDTH,
                thumbY + thumbHeight,
                hovered ? CAPE_BLUE : 0xFFCCCCCC
        );
    }

    /**
     * Scales a whole texture into the box; if the resource is absent it draws nothing, but the
     * area still responds to clicks.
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

        if (this.minecraft.getResourceManager().getResource(id).isPresent()) {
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
     * Every GUI and preview texture here lives in the "cape" namespace.
     */
    private static Identifier texture(String path) {
        return Identifier.fromNamespaceAndPath("cape", path);
    }

    /**
     * Half-open bounds: left and top edges count as inside, right and bottom edges do not, so
     * adjacent boxes never both claim a point.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }

    /**
     * Over the viewport, each wheel event moves one row step whatever its size, because signum
     * reduces scrollY to -1, 0 or 1. For example, one notch down in grid view adds 112 before
     * clamping; input elsewhere goes to Screen.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isInside(
                mouseX,
                mouseY,
                this.gridLeft,
                this.gridTop,
                this.getContentWidth(),
                this.gridBottom - this.gridTop
        )) {
            this.scrollOffset = this.clampScrollOffset(
                    this.scrollOffset - (int) Math.signum(scrollY) * this.getRowStep()
            );

            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Checks in order: right click in the viewport, then Done, upload or delete, settings,
     * entries, and finally disarming delete mode. Clicks it does not consume go to Screen, which
     * reaches the search box.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        boolean insideGrid = isInside(
                mouseX,
                mouseY,
                this.gridLeft,
                this.gridTop,
                this.getContentWidth(),
                this.gridBottom - this.gridTop
        );

        // A right click in the viewport is always consumed. On a custom cape it arms delete mode
        // for that id; on a built-in entry or empty space it leaves any armed deletion unchanged.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && insideGrid) {
            if (this.defaultCapeSelectionMode) {
                return true;
            }

            CapeEntry cape = this.getCapeAt(mouseX, mouseY);

            if (cape != null && CustomCapeManager.isCustomCape(cape.id())) {
                this.deleteMode = true;
                this.deleteCapeId = cape.id();
            }

            return true;
        }

        // The button boxes are recomputed with the same numbers as drawBottomButtons and
        // drawSettingsButton.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            int doneWidth = 100;
            int doneHeight = 24;
            int doneX = this.width / 2 - doneWidth / 2;
            int doneY = this.height - 38;

            if (isInside(mouseX, mouseY, doneX, doneY, doneWidth, doneHeight)) {
                // Going through onClose makes default-selection mode return to the parent.
                this.onClose();
                return true;
            }

            int uploadX = doneX + doneWidth + 8;
            int uploadY = doneY + (doneHeight - UPLOAD_SIZE) / 2;

            if (isInside(mouseX, mouseY, uploadX, uploadY, UPLOAD_SIZE, UPLOAD_SIZE)) {
                if (this.deleteMode) {
                    this.deleteSelectedCustomCape();
                } else {
                    this.openUploadPicker();
                }

                return true;
            }

            int settingsX = this.width - SETTINGS_TEXTURE_SIZE - 10;
            int settingsY = 10;

            if (isInside(
                    mouseX,
                    mouseY,
                    settingsX,
                    settingsY,
                    SETTINGS_TEXTURE_SIZE,
                    SETTINGS_TEXTURE_SIZE
            )) {
                this.minecraft.setScreen(new CapeSettingsScreen(this));
                return true;
            }

            // Any left click in the viewport is consumed, even on empty space; a hit on an entry
            // also disarms delete mode.
            if (insideGrid) {
                CapeEntry cape = this.getCapeAt(mouseX, mouseY);

                if (cape != null) {
                    this.deleteMode = false;
                    this.deleteCapeId = null;

                    // In default-selection mode the choice is saved and the parent reopens at
                    // once; otherwise the highlight moves and the current cape is stored, and the
                    // screen stays open.
                    if (this.defaultCapeSelectionMode) {
                        CapeSettings.setDefaultCape(cape.id());
                        this.minecraft.setScreen(this.parent);
                    } else {
                        this.selectedCape = cape.id();
                        CapeSelection.setSelectedCape(this.selectedCape);
                    }
                }

                return true;
            }

            // A left click outside the viewport and every button disarms delete mode before the
            // event passes on.
            if (this.deleteMode
                    && !isInside(mouseX, mouseY, uploadX, uploadY, UPLOAD_SIZE, UPLOAD_SIZE)) {
                this.deleteMode = false;
                this.deleteCapeId = null;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Deletes the armed custom cape, and refuses when nothing valid is armed or when the cape is
     * the saved default. Notices are shown in the local chat only when a player exists, and every
     * path ends with delete mode cleared.
     */
    private void deleteSelectedCustomCape() {
        if (!this.deleteMode
                || this.deleteCapeId == null
                || !CustomCapeManager.isCustomCape(this.deleteCapeId)) {
            this.deleteMode = false;
            this.deleteCapeId = null;
            return;
        }

        // The saved default cannot be deleted, because the current cape falls back to it after a
        // deletion below.
        if (this.deleteCapeId.equals(CapeSettings.getDefaultCape())) {
            if (this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(Component.literal(
                        "You cannot delete this cape because it is selected as the default!"
                ), false);
            }

            this.deleteMode = false;
            this.deleteCapeId = null;
            return;
        }

        try {
            if (CustomCapeManager.deleteCape(this.deleteCapeId)) {
                // If the deleted cape was highlighted, both the highlight and the stored selection
                // fall back to the default, which the earlier check shows is a different cape.
                if (this.selectedCape.equals(this.deleteCapeId)) {
                    this.selectedCape = CapeSettings.getDefaultCape();
                    CapeSelection.setSelectedCape(this.selectedCape);
                }
            } else if (this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(Component.literal("Could not delete that custom cape."), false);
            }
        } catch (IOException | RuntimeException exception) {
            exception.printStackTrace();

            if (this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(Component.literal("Could not delete that custom cape. Check the game log."), false);
            }
        }

        this.deleteMode = false;
        this.deleteCapeId = null;
        // A deletion shortens the list, so the offset is clamped to the new maximum.
        this.scrollOffset = this.clampScrollOffset(this.scrollOffset);
    }

    /**
     * Refuses at 15 custom capes. Otherwise it starts a daemon thread that runs a PowerShell
     * open-file dialog and reads the chosen path from standard output, so the game thread never
     * waits on the dialog. If powershell.exe cannot start, the IOException is only logged.
     */
    private void openUploadPicker() {
        if (CustomCapeManager.getCapeCount() >= CustomCapeManager.MAX_CAPES) {
            if (this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(Component.literal("You have reached the maximum of 15 custom capes."), false);
            }

            return;
        }

        Thread pickerThread = new Thread(() -> {
            // The script prints the chosen file name on one line only when the dialog returns OK;
            // on cancel it prints nothing, so readLine returns null.
            String script =
                    "[Console]::OutputEncoding = New-Object System.Text.UTF8Encoding $false; "
                            + "Add-Type -AssemblyName System.Windows.Forms; "
                            + "$dialog = New-Object System.Windows.Forms.OpenFileDialog; "
                            + "$dialog.Title = 'Upload Custom Cape'; "
                            + "$dialog.Filter = 'Custom Capes (*.png)|*.png'; "
                            + "$dialog.Multiselect = $false; "
                            + "if ($dialog.ShowDialog() -eq 'OK') { [Console]::WriteLine($dialog.FileName) }";

            try {
                Process process = new ProcessBuilder(
                        "powershell.exe",
                        "-NoProfile",
                        "-STA",
                        "-Command",
                        script
                ).start();

                String selectedPath;

                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)
                )) {
                    // Only the first output line is read, and the stream is closed before waitFor.
                    selectedPath = reader.readLine();
                }

                int exitCode = process.waitFor();

                // A non-zero exit, a cancelled dialog or a blank line ends the thread with no
                // message.
                if (exitCode != 0 || selectedPath == null || selectedPath.isBlank()) {
                    return;
                }

                File file = new File(selectedPath);

                // The path must name an existing file whose name ends in .png, compared without
                // case.
                if (!file.isFile() || !file.getName().toLowerCase(Locale.ROOT).endsWith(".png")) {
                    return;
                }

                // Screen changes run on the game thread through minecraft.execute; if the player
                // has left this screen by then, the chosen file is dropped.
                this.minecraft.execute(() -> {
                    if (this.minecraft.screen == this) {
                        this.minecraft.setScreen(new CustomCapeNameScreen(this, file.toPath()));
                    }
                });
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (InterruptedException exception) {
                // Restores the interrupt flag so the thread ends with its interrupted status
                // intact.
                Thread.currentThread().interrupt();
            }
        }, "Cape-File-Picker");

        // A daemon thread, so a dialog still open does not keep the JVM running at exit.
        pickerThread.setDaemon(true);
        pickerThread.start();
    }

    @Override
    public void onClose() {
        // In default-cape selection mode return to the parent screen, otherwise close the screen.
        this.minecraft.setScreen(this.defaultCapeSelectionMode ? this.parent : null);
    }

    /**
     * Display name, id used for selection, filters and deletion, preview texture name, and a flag
     * that is true only for the built-in default and none entries.
     */
    private record CapeEntry(
            String name,
            String id,
            String previewId,
            boolean special
    ) {
    }
}
