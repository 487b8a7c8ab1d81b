/*
 * Stand-in for the client's equipment layer renderer, named by the mod's mixin. The stand-in host
 * applies no mixins, so it draws nothing; the redirect method is called directly.
 */
package net.minecraft.client.renderer.entity.layers;

public class EquipmentLayerRenderer {
}
