/*
 * Stand-in for Fabric API's key mapping helper: a mapping is known to the options once it is
 * created, so registering checks that its name is not taken by another and hands it back.
 */
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (KeyMapping.get(mapping.getName()) != mapping) {
            throw new IllegalArgumentException("Key mapping already registered: " + mapping.getName());
        }
        return mapping;
    }
}
