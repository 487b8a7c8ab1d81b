/*
 * Registers a key, Y by default, in its own category, and at the end of each client tick opens the
 * cape picker screen for each queued press while a player exists.
 */
package com.zenvodex.cape.client;

import com.zenvodex.cape.client.gui.CapeScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public class CapeClient implements ClientModInitializer {
    private static final KeyMapping.Category CAPE_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("cape", "main"));

    private static final KeyMapping OPEN_CAPE_MENU =
            KeyMappingHelper.registerKeyMapping(new KeyMapping(
                    "key.cape.open_menu",
                    InputConstants.Type.KEYSYM,
                    InputConstants.KEY_Y,
                    CAPE_CATEGORY
            ));

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick drains one queued press per call, so several presses in one tick each
            // pass through here; presses made with no player are used up without opening anything.
            while (OPEN_CAPE_MENU.consumeClick()) {
                if (client.player != null) {
                    client.setScreen(new CapeScreen());
                }
            }
        });
    }
}
