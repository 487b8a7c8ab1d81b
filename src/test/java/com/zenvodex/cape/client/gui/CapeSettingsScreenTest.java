/*
 * Checks the settings screen's view, filter, default cape and key binding buttons, and that each
 * change is saved. Each test starts from no screen, opens the picker with /cape and then the
 * settings with a click.
 */
package com.zenvodex.cape.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvodex.cape.TestClient;
import com.zenvodex.cape.client.CapeClient;
import com.zenvodex.cape.client.CapeSelection;
import com.zenvodex.cape.client.CapeSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CapeSettingsScreenTest {
    private final Minecraft client = TestClient.start();

    @BeforeEach
    void openSettings() {
        client.setScreen(null);
        TestClient.run("chat /cape", "click 830 24");
    }

    /**
     * Reads the saved properties file afresh, so each check sees what was last written.
     */
    private static String settingsFile() {
        return TestClient.read(TestClient.CONFIG.resolve("cape-settings.properties"));
    }

    @Test
    void viewTogglesAndFilterCyclesAndBothAreSaved() {
        // Button labels show the current value, so the next click targets the new label.
        TestClient.clickText("View: Grid");
        assertEquals(CapeSettings.View.LIST, CapeSettings.getView());
        assertTrue(settingsFile().contains("view=LIST"));
        TestClient.clickText("View: List");
        assertEquals(CapeSettings.View.GRID, CapeSettings.getView());

        // The filter cycles through All, Unobtainable, Limited Time Only and Custom Capes, then
        // back to All.
        TestClient.clickText("Filter: All");
        TestClient.clickText("Filter: Unobtainable");
        TestClient.clickText("Filter: Limited Time Only");
        assertEquals(CapeSettings.Filter.CUSTOM, CapeSettings.getFilter());
        assertTrue(settingsFile().contains("filter=CUSTOM"));
        TestClient.clickText("Filter: Custom Capes");
        assertEquals(CapeSettings.Filter.ALL, CapeSettings.getFilter());
    }

    @Test
    void defaultCapePickerSetsTheDefaultAndReturns() {
        Screen settings = client.screen;
        // The default picker is a CapeScreen titled Select Default Cape; choosing a cape there
        // sets the default without changing the selection and returns to the same settings
        // instance.
        TestClient.clickText("Default Cape: default");
        assertTrue(client.screen instanceof CapeScreen);
        assertTrue(TestClient.texts().contains("Select Default Cape"));

        String selected = CapeSelection.getSelectedCape();
        TestClient.clickText("Migrator");
        assertSame(settings, client.screen);
        assertEquals("migrator", CapeSettings.getDefaultCape());
        assertEquals(selected, CapeSelection.getSelectedCape());
        assertTrue(settingsFile().contains("defaultCape=migrator"));
        assertTrue(TestClient.texts().contains("Default Cape: migrator"));

        // Escape and Done in the default picker go back to the settings too.
        TestClient.clickText("Default Cape: migrator");
        TestClient.run("key escape");
        assertSame(settings, client.screen);
    }

    @Test
    void keybindButtonCapturesTheNextKeyAndEscapeCancels() {
        // Escape while waiting for a key cancels the capture, keeps Y and leaves the settings
        // open.
        TestClient.clickText("Edit Keybind: key.keyboard.y");
        TestClient.run("key escape");
        assertTrue(client.screen instanceof CapeSettingsScreen);
        assertEquals("key.keyboard.y", CapeClient.OPEN_CAPE_MENU.saveString());

        TestClient.clickText("Edit Keybind: key.keyboard.y");
        assertTrue(TestClient.texts().contains("Press a key... (Esc to cancel)"));
        // The captured key is stored and written to options.txt under key_key.cape.open_menu.
        TestClient.run("key K");
        assertEquals("key.keyboard.k", CapeClient.OPEN_CAPE_MENU.saveString());
        assertTrue(TestClient.read(TestClient.RUN.resolve("options.txt")).contains("key_key.cape.open_menu:key.keyboard.k"));

        // The new key opens the picker; Y no longer does.
        TestClient.run("key escape", "key escape");
        // The two escapes before this leave the settings and then the picker, so the null that
        // follows means Y opened nothing.
        TestClient.run("key Y");
        assertEquals(null, client.screen);
        TestClient.run("key K");
        assertTrue(client.screen instanceof CapeScreen);
    }
}
