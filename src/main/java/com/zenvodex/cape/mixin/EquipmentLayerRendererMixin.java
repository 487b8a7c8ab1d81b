/*
 * Redirects every Function.apply call inside EquipmentLayerRenderer.renderLayers so that texture
 * lookups for wing-layer keys return the texture of the cape chosen in CapeSelection, or the
 * registered texture of a custom cape. The key is
 * recognised by its toString text, and "default" or "none" leave the normal lookup result
 * unchanged.
 */
package com.zenvodex.cape.mixin;

import com.zenvodex.cape.client.CapeSelection;
import com.zenvodex.cape.client.CustomCapeManager;

import java.util.function.Function;

import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(EquipmentLayerRenderer.class)
public abstract class EquipmentLayerRendererMixin {

    // Swaps the texture looked up for the wings layer with the selected cape's texture
    @Redirect(method = "renderLayers", at = @At(value = "INVOKE", target = "Ljava/util/function/Function;apply(Ljava/lang/Object;)Ljava/lang/Object;"), require = 1)
    private Object cape$replaceWingsTexture(Function<?, ?> lookup, Object key) {
        // The original lookup always runs first, so its result is returned for every key that is
        // not swapped.
        Object result = ((Function) lookup).apply(key);
        String selected = CapeSelection.getSelectedCape();

        String keyText = key.toString();

        // A built-in id is inserted into the path as it is, e.g. "migrator" yields
        // cape:textures/capes/migrator.png; a custom cape answers its registered texture.
        if (keyText.startsWith("LayerTextureKey[")
                && keyText.contains("layerType=WINGS")
                && !selected.equals("default")
                && !selected.equals("none")) {
            if (CustomCapeManager.isCustomCape(selected)) {
                return CustomCapeManager.getTexture(selected);
            }
            return Identifier.fromNamespaceAndPath("cape", "textures/capes/" + selected + ".png");
        }
        return result;
    }
}
