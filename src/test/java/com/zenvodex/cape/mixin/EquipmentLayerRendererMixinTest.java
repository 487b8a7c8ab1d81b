/*
 * Calls the mixin's wings texture redirect through reflection, with an original lookup that always
 * answers the elytra texture. It checks what the redirect returns for each selected cape and layer
 * type.
 */
package com.zenvodex.cape.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvodex.cape.TestClient;
import com.zenvodex.cape.client.CapeSelection;
import com.zenvodex.cape.client.CustomCapeManager;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/**
 * The stand-in host applies no mixins, so the redirect is called as the game would call it.
 */
class EquipmentLayerRendererMixinTest {
    private static final Identifier ELYTRA = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/equipment/wings/elytra.png");

    /**
     * Passed to the redirect as a plain Object; only its layerType value changes between calls.
     */
    record LayerTextureKey(String layerType) {
    }

    /**
     * An empty subclass supplies the instance the redirect is invoked on.
     */
    static class Renderer extends EquipmentLayerRendererMixin {
    }

    private static Object lookup(String layerType) throws Exception {
        // The redirect is looked up by name and parameter types and made accessible before it is
        // invoked.
        Method redirect = EquipmentLayerRendererMixin.class.getDeclaredMethod("cape$replaceWingsTexture", Function.class, Object.class);
        redirect.setAccessible(true);
        Function<LayerTextureKey, Identifier> original = key -> ELYTRA;
        return redirect.invoke(new Renderer(), original, new LayerTextureKey(layerType));
    }

    @Test
    void wingsLayerGetsTheSelectedBuiltInOrCustomCape() throws Exception {
        TestClient.start();
        assertEquals(ELYTRA, lookup("WINGS"));

        // Built-in capes map to cape:textures/capes/<id>.png and custom ones to cape:custom/<id>;
        // only WINGS is replaced, and the id none keeps the original texture.
        CapeSelection.setSelectedCape("migrator");
        assertEquals(Identifier.fromNamespaceAndPath("cape", "textures/capes/migrator.png"), lookup("WINGS"));
        assertEquals(ELYTRA, lookup("HUMANOID"));

        Path image = Path.of("target", "mixin.png");
        TestClient.writePng(image, 64, 32);
        String id = CustomCapeManager.addCape(image, "Mine").orElseThrow().id();
        CapeSelection.setSelectedCape(id);
        assertEquals(Identifier.fromNamespaceAndPath("cape", "custom/" + id), lookup("WINGS"));
        assertEquals(ELYTRA, lookup("HUMANOID"));

        CapeSelection.setSelectedCape("none");
        assertEquals(ELYTRA, lookup("WINGS"));
    }
}
