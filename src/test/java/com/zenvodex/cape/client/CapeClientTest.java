/*
 * Drives the cape key, the /cape command and its suggestions through TestClient input lines, then
 * checks the open screen, the printed output and the saved selection. Each run call answers only
 * the lines printed during that call, so assertEquals can match them exactly.
 */
package com.zenvodex.cape.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvodex.cape.TestClient;
import com.zenvodex.cape.client.gui.CapeScreen;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CapeClientTest {
    /**
     * Every test instance gets the same client, because start boots it only once per JVM.
     */
    private final Minecraft client = TestClient.start();

    /**
     * Leaves no screen open, so the next test's key press or command starts from the game view.
     */
    @AfterEach
    void closeScreen() {
        client.setScreen(null);
    }

    @Test
    void yKeyOpensThePickerOnlyWithAPlayer() {
        TestClient.run("key Y");
        assertTrue(client.screen instanceof CapeScreen);

        client.setScreen(null);
        // The player is restored in finally, so later tests still have one even if the assertion
        // fails.
        LocalPlayer player = client.player;
        client.player = null;
        try {
            TestClient.run("key Y");
            assertNull(client.screen);
        } finally {
            client.player = player;
        }
        // The press made without a player was consumed, not kept for later.
        TestClient.run("draw");
        assertNull(client.screen);
    }

    @Test
    void bareCommandOpensThePicker() {
        TestClient.run("chat /cape");
        assertTrue(client.screen instanceof CapeScreen);
    }

    @Test
    void commandEquipsKnownIdsInAnyCaseAndRefusesUnknownOnes() {
        // The id is matched regardless of case: Cobalt equips cobalt.
        assertEquals(List.of("[feedback] Cape equipped: cobalt"), TestClient.run("chat /cape Cobalt"));
        assertEquals("cobalt", CapeSelection.getSelectedCape());

        // An unknown id prints an error and keeps the earlier selection.
        assertEquals(List.of("[error] Unknown cape ID: foo"), TestClient.run("chat /cape foo"));
        assertEquals("cobalt", CapeSelection.getSelectedCape());

        TestClient.run("chat /cape valentine");
        assertEquals("valentine", CapeSelection.getSelectedCape());
        assertEquals("valentine", TestClient.read(TestClient.CONFIG.resolve("cape-cape-selection.json")));
    }

    @Test
    void suggestionsListBuiltInAndCustomIds() throws Exception {
        Path image = Path.of("target", "suggest.png");
        TestClient.writePng(image, 64, 32);
        String id = CustomCapeManager.addCape(image, "Mine").orElseThrow().id();

        // The prefix co yields copper, common and cobalt in that order; with an empty prefix the
        // custom id follows snow_golem, so custom ids come after the built-in ones.
        assertEquals(List.of("[suggest] copper common cobalt"), TestClient.run("suggest /cape co"));
        assertEquals(List.of("[suggest] " + id), TestClient.run("suggest /cape custom"));
        assertTrue(TestClient.run("suggest /cape ").get(0).contains(" snow_golem " + id));
        TestClient.run("chat /cape " + id);
        assertEquals(id, CapeSelection.getSelectedCape());
    }
}
