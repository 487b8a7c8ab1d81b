/*
 * Checks the picker's selecting, searching, scrolling, list layout, filters and navigation by
 * reading what the screen draws. Each test reopens the picker with the grid view and the All
 * filter, because settings changed by one test carry into the next.
 */
package com.zenvodex.cape.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvodex.cape.TestClient;
import com.zenvodex.cape.client.CapeSelection;
import com.zenvodex.cape.client.CapeSettings;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CapeScreenTest {
    private final Minecraft client = TestClient.start();

    @BeforeEach
    void openPicker() {
        CapeSettings.setView(CapeSettings.View.GRID);
        CapeSettings.setFilter(CapeSettings.Filter.ALL);
        client.setScreen(null);
        TestClient.run("key Y");
    }

    @Test
    void clickOnACapeSelectsAndSavesIt() {
        // clickText clicks the middle of the drawn label, so the click lands on the tile that
        // shows it.
        TestClient.clickText("Migrator");
        assertEquals("migrator", CapeSelection.getSelectedCape());
        assertEquals("migrator", TestClient.read(TestClient.CONFIG.resolve("cape-cape-selection.json")));
        // The chosen tile is drawn highlighted and the picker stays open.
        assertTrue(TestClient.draw().stream().anyMatch(drawn -> drawn.kind().equals("text")
                && drawn.text().equals("Migrator") && drawn.color() == 0xFF4B8DFE));
        assertTrue(client.screen instanceof CapeScreen);
    }

    @Test
    void searchNarrowsTheListByName() {
        // The search ignores case: mojang finds all four Mojang capes and hides Cobalt.
        TestClient.run("click 427 53", "type mojang");
        List<String> texts = TestClient.texts();
        assertTrue(texts.containsAll(List.of("Mojang Studios", "Mojang Office", "Mojang", "Mojang Classic")));
        assertFalse(texts.contains("Cobalt"));

        // The second type goes on after the first, so the search text no longer matches Mojang.
        TestClient.run("type xyz");
        assertFalse(TestClient.texts().contains("Mojang"));
    }

    @Test
    void scrollingMovesTheListWithinItsBounds() {
        assertTrue(TestClient.texts().contains("Default Cape"));
        assertFalse(TestClient.texts().contains("Menace"));

        // A delta of -1 scrolls down one step, moving Default Cape out of view and Menace into it.
        TestClient.run("scroll 427 200 -1");
        assertFalse(TestClient.texts().contains("Default Cape"));
        assertTrue(TestClient.texts().contains("Menace"));

        // Scrolling outside the list does nothing, and it cannot scroll past the end.
        TestClient.run("scroll 100 200 -1");
        assertTrue(TestClient.texts().contains("Menace"));
        // Twenty steps down end at Snow Golem, and only ten steps up reach the top again, so the
        // offset stopped at the end instead of growing past it.
        for (int i = 0; i < 20; i++) {
            TestClient.run("scroll 427 200 -1");
        }
        assertTrue(TestClient.texts().contains("Snow Golem"));
        for (int i = 0; i < 10; i++) {
            TestClient.run("scroll 427 200 1");
        }
        assertTrue(TestClient.texts().contains("Default Cape"));
    }

    @Test
    void listViewAndFiltersChooseWhatIsShown() {
        // The view applies without reopening the picker; in the list view, rows share one x and
        // are 40 pixels apart.
        CapeSettings.setView(CapeSettings.View.LIST);
        assertEquals(textAt("Default Cape").x(), textAt("No Cape").x());
        assertEquals(40, textAt("No Cape").y() - textAt("Default Cape").y());

        // Limited Time keeps Migrator and hides Pan and Default Cape; Custom hides built-in capes
        // such as Migrator.
        CapeSettings.setFilter(CapeSettings.Filter.LIMITED_TIME);
        List<String> texts = TestClient.texts();
        assertTrue(texts.contains("Migrator"));
        assertFalse(texts.contains("Pan"));
        assertFalse(texts.contains("Default Cape"));

        CapeSettings.setFilter(CapeSettings.Filter.CUSTOM);
        assertFalse(TestClient.texts().contains("Migrator"));
    }

    /**
     * Takes the first drawn entry with exactly this text and throws when none is drawn.
     */
    private static Drawn textAt(String text) {
        return TestClient.draw().stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void doneClosesThePickerAndSettingsBackReturnsToIt() {
        // The click opens the settings screen, whose Back returns to the picker; Done then leaves
        // no screen open.
        TestClient.run("click 830 24");
        assertTrue(client.screen instanceof CapeSettingsScreen);
        TestClient.clickText("Back");
        assertTrue(client.screen instanceof CapeScreen);
        TestClient.clickText("Done");
        assertNull(client.screen);
    }
}
