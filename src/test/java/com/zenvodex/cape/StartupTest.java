/*
 * Checks that a client started over prepared config files takes its selection, settings, key
 * binding and custom capes from them. The setup empties the run folder, writes every file, and
 * only then boots the client; one test then reads back what was loaded.
 */
package com.zenvodex.cape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvodex.cape.client.CapeSelection;
import com.zenvodex.cape.client.CapeSettings;
import com.zenvodex.cape.client.CustomCapeManager;
import com.zenvodex.cape.client.gui.CapeScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What an earlier run saved is what the client starts with.
 */
class StartupTest {
    /**
     * TestClient.start boots the client only once per JVM, so these files are read only if no test
     * before this one has started it.
     */
    @BeforeAll
    static void startWithSavedState() throws Exception {
        TestClient.clean();
        Path custom = TestClient.CONFIG.resolve("cape/custom");
        Files.createDirectories(custom);
        // The selection file holds the bare id, not JSON.
        Files.writeString(TestClient.CONFIG.resolve("cape-cape-selection.json"), "valentine");
        // The test expects view=LIST to be taken, filter=custom in lower case to leave the filter
        // at ALL, and the blank defaultCape to give "default".
        Files.writeString(TestClient.CONFIG.resolve("cape-settings.properties"), "view=LIST\nfilter=custom\ndefaultCape=  \n");
        Files.writeString(TestClient.RUN.resolve("options.txt"), "key_key.cape.open_menu:key.keyboard.j\n");
        TestClient.writePng(custom.resolve("custom_1.png"), 64, 32);
        TestClient.writePng(custom.resolve("custom_2.png"), 32, 32);
        TestClient.writePng(custom.resolve("custom_03.png"), 64, 32);
        TestClient.writePng(TestClient.CONFIG.resolve("cape/outside.png"), 64, 32);
        // Of the five entries only custom_1 is expected to load: custom_2 is 32×32, ../outside
        // points out of the custom folder, custom_5 has no file, and custom_03 is dropped although
        // its file is a valid 64×32 image.
        Files.writeString(TestClient.CONFIG.resolve("cape/custom_capes.json"), """
                [{"id": "custom_1", "name": "Saved"}, {"id": "custom_2", "name": "Too small"},
                 {"id": "custom_03", "name": "Zero"}, {"id": "../outside", "name": "Outside"},
                 {"id": "custom_5", "name": "No file"}]""");
        TestClient.start();
    }

    @Test
    void savedSelectionSettingsKeyAndCustomCapesAreLoaded() {
        assertEquals("valentine", CapeSelection.getSelectedCape());
        assertEquals(CapeSettings.View.LIST, CapeSettings.getView());
        assertEquals(CapeSettings.Filter.ALL, CapeSettings.getFilter());
        assertEquals("default", CapeSettings.getDefaultCape());

        assertEquals(List.of(new CustomCapeManager.CustomCape("custom_1", "Saved")), CustomCapeManager.getCapes());
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(CustomCapeManager.getTexture("custom_1")));

        // J is pressed because options.txt bound the menu key to it.
        TestClient.run("key J");
        assertTrue(Minecraft.getInstance().screen instanceof CapeScreen);
        TestClient.run("click 427 53", "type saved");
        assertTrue(TestClient.texts().contains("Saved"));
    }
}
