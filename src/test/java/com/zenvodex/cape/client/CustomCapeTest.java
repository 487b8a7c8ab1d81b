/*
 * Covers custom capes end to end: uploading through the picker and naming the cape on
 * CustomCapeNameScreen, the refusals the manager raises, deleting from the picker, id reuse and
 * the cape limit. Each test opens the picker with the Custom filter, and every custom cape is
 * deleted afterwards, so ids start again at custom_1.
 */
package com.zenvodex.cape.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvodex.cape.TestClient;
import com.zenvodex.cape.client.gui.CapeScreen;
import com.zenvodex.cape.client.gui.CustomCapeNameScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomCapeTest {
    /**
     * Where the manager keeps copies of added images, named after their ids.
     */
    private static final Path CUSTOM = TestClient.CONFIG.resolve("cape/custom");
    private static final Path IMAGE = Path.of("target", "cape.png");
    private final Minecraft client = TestClient.start();

    /**
     * A fresh valid 64×32 source image is written before each test; the Custom filter makes the
     * picker list only custom capes.
     */
    @BeforeEach
    void openPicker() {
        TestClient.writePng(IMAGE, 64, 32);
        CapeSettings.setFilter(CapeSettings.Filter.CUSTOM);
        client.setScreen(null);
        TestClient.run("key Y");
    }

    @AfterEach
    void deleteAll() throws Exception {
        // The default goes back to "default" before deleting, so no removed id is left as the
        // default.
        CapeSettings.setDefaultCape("default");
        for (CustomCapeManager.CustomCape cape : CustomCapeManager.getCapes()) {
            CustomCapeManager.deleteCape(cape.id());
        }
    }

    @Test
    void uploadAddsANamedCapeToThePicker() {
        // TestClient.UPLOAD is the file the picker's upload receives, so writing it chooses the
        // image.
        TestClient.writePng(TestClient.UPLOAD, 64, 32);
        TestClient.run("click 485 446");
        assertTrue(client.screen instanceof CustomCapeNameScreen);
        // The text goes into the name field because CustomCapeNameScreen focuses that field in
        // init.
        TestClient.run("type My Cape");
        TestClient.clickText("Add Cape");

        assertTrue(client.screen instanceof CapeScreen);
        assertTrue(Files.isRegularFile(CUSTOM.resolve("custom_1.png")));
        assertTrue(TestClient.read(TestClient.CONFIG.resolve("cape/custom_capes.json")).contains("\"name\": \"My Cape\""));
        // A custom texture is drawn under the cape namespace with the path custom/<id>.
        assertTrue(TestClient.draw().stream().anyMatch(drawn -> drawn.text().equals("cape:custom/custom_1")));

        TestClient.clickText("My Cape");
        assertEquals("custom_1", CapeSelection.getSelectedCape());
    }

    @Test
    void nameScreenShowsWhyACapeIsRefusedAndCancelAddsNothing() {
        // A 32×32 image passes the upload, but Add Cape is refused; the message shows under the
        // field and the name screen stays open.
        TestClient.writePng(TestClient.UPLOAD, 32, 32);
        TestClient.run("click 485 446");
        TestClient.clickText("Add Cape");
        assertTrue(TestClient.texts().contains("Cape images must be exactly 64×32 pixels."));
        assertTrue(client.screen instanceof CustomCapeNameScreen);

        TestClient.writePng(TestClient.UPLOAD, 64, 32);
        // Escape returns to the picker before uploading again; the name has 19 characters, over
        // the limit of 15.
        TestClient.run("key escape", "click 485 446", "type A name far too long");
        TestClient.clickText("Add Cape");
        assertTrue(TestClient.texts().contains("Cape names cannot exceed 15 characters."));
        TestClient.clickText("Cancel");
        assertTrue(client.screen instanceof CapeScreen);
        assertEquals(0, CustomCapeManager.getCapeCount());
        assertFalse(Files.exists(CUSTOM.resolve("custom_1.png")));
    }

    @Test
    void rightClickArmsTheDeleteButtonButNotForTheDefaultCape() throws Exception {
        CustomCapeManager.addCape(IMAGE, "First");
        CustomCapeManager.addCape(IMAGE, "Second");
        CapeSettings.setDefaultCape("custom_1");
        // custom_2 is selected while custom_1 is the default, so deleting custom_2 later shows the
        // fallback.
        TestClient.run("key escape", "chat /cape custom_2", "key Y");

        // Button 1, the right button, arms deletion for the clicked cape; the next click, at the
        // spot that opened the upload in other tests, then tries the delete.
        TestClient.clickText("First", 1);
        List<String> printed = TestClient.run("click 485 446");
        assertEquals(List.of("[message] You cannot delete this cape because it is selected as the default!"), printed);
        assertTrue(CustomCapeManager.isCustomCape("custom_1"));

        TestClient.clickText("Second", 1);
        TestClient.run("click 485 446");
        assertFalse(CustomCapeManager.isCustomCape("custom_2"));
        assertFalse(Files.exists(CUSTOM.resolve("custom_2.png")));
        // Deleting also releases the texture registered for the cape.
        assertNull(client.getTextureManager().getTexture(net.minecraft.resources.Identifier.fromNamespaceAndPath("cape", "custom/custom_2")));
        // The selection falls back to the default cape.
        assertEquals("custom_1", CapeSelection.getSelectedCape());
        assertFalse(TestClient.texts().contains("Second"));
    }

    @Test
    void addCapeTakesTheLowestFreeIdAndRefusesBadFilesAndTheSixteenthCape() throws Exception {
        // The three adds give custom_1 to custom_3; after custom_2 is deleted, the next add reuses
        // custom_2, the lowest free id. It comes third in getCapes, after custom_3, yet is named
        // "Custom #2", so the number follows the id, not the position.
        for (int i = 0; i < 3; i++) {
            CustomCapeManager.addCape(IMAGE, " ");
        }
        CustomCapeManager.deleteCape("custom_2");
        assertEquals("custom_2", CustomCapeManager.addCape(IMAGE, "").orElseThrow().id());
        assertEquals("Custom #2", CustomCapeManager.getCapes().get(2).name());
        assertNotNull(CustomCapeManager.getTexture("custom_2"));

        Path text = Path.of("target", "cape.txt");
        Files.writeString(text, "not an image");
        // cape.txt is refused with IllegalArgumentException, while fake.png with the same text
        // content fails with IOException, so the file name is checked before the content is read.
        assertThrows(IllegalArgumentException.class, () -> CustomCapeManager.addCape(text, "x"));
        Path fake = Path.of("target", "fake.png");
        Files.writeString(fake, "not an image");
        assertThrows(java.io.IOException.class, () -> CustomCapeManager.addCape(fake, "x"));
        // Deleting an unknown id answers false.
        assertFalse(CustomCapeManager.deleteCape("hero"));

        // Fills the list up to MAX_CAPES, whatever the earlier steps left in it.
        while (CustomCapeManager.getCapeCount() < CustomCapeManager.MAX_CAPES) {
            CustomCapeManager.addCape(IMAGE, "");
        }
        IllegalStateException full = assertThrows(IllegalStateException.class, () -> CustomCapeManager.addCape(IMAGE, ""));
        assertEquals("You have reached the 15 custom cape limit.", full.getMessage());
        // At the limit, the picker's upload click prints a message and stays on CapeScreen instead
        // of opening the name screen.
        assertEquals(List.of("[message] You have reached the maximum of 15 custom capes."), TestClient.run("click 485 446"));
        assertTrue(client.screen instanceof CapeScreen);
    }
}
