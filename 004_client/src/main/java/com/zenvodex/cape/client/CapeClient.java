/*
 * Adds a key mapping (default Y) in its own category and a client-side `/cape` command, and loads
 * custom capes when the client starts. Each client tick drains presses of the key and opens the
 * cape screen while a player exists. `/cape` with no argument opens the same screen. With one
 * word, the command lowercases it, accepts it only if it is a built-in id or a currently loaded
 * custom cape id, and stores it as the selection. Suggestions offer the built-in ids followed by
 * the custom ids.
 */
package com.zenvodex.cape.client;

import com.zenvodex.cape.client.gui.CapeScreen;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Client entry point: custom cape loading, key binding, tick handling and command registration.
 */
public class CapeClient implements ClientModInitializer {
    /**
     * Static initialisers run in textual order, so the category must stay above OPEN_CAPE_MENU;
     * otherwise a null category would be passed to the key mapping.
     */
    private static final KeyMapping.Category CAPE_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("cape", "main")
    );

    private static final KeyMapping OPEN_CAPE_MENU = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cape.open_menu",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_Y,
            CAPE_CATEGORY
    ));

    /**
     * These ids must stay in step with the pattern in CapeSelection.load, or a chosen built-in
     * cape would fall back to "default" after a restart.
     */
    private static final List<String> BUILT_IN_CAPES = List.of(
            "default", "none", "cape", "migrator", "cherry_blossom", "mojang_studios",
            "purple_heart", "15th_anniversary", "vanilla", "minecon_2012",
            "twisted", "hero", "copper", "aurora"
    );

    @Override
    public void onInitializeClient() {
        // Later CustomCapeManager calls also trigger loading, but its loaded flag makes every call
        // after the first a no-op.
        CustomCapeManager.load();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Consumes every press queued since the previous tick, so presses never carry over
            // into later ticks.
            while (OPEN_CAPE_MENU.consumeClick()) {
                // Presses made with no player, for example on the title screen, are still consumed
                // and dropped.
                if (client.player != null) {
                    client.setScreen(new CapeScreen());
                }
            }
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("cape")
                        .executes(context -> {
                            context.getSource().getClient().setScreen(new CapeScreen());
                            // Returning 1 reports success to Brigadier.
                            return 1;
                        })
                        .then(ClientCommands.argument("cape", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggestions are rebuilt on each request, so capes added or
                                    // deleted since registration are reflected.
                                    for (String capeId : BUILT_IN_CAPES) {
                                        builder.suggest(capeId);
                                    }
                                    for (CustomCapeManager.CustomCape cape : CustomCapeManager.getCapes()) {
                                        builder.suggest(cape.id());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    // Locale.ROOT keeps case mapping independent of the user's
                                    // locale, so "HERO" becomes "hero".
                                    String capeName = StringArgumentType.getString(context, "cape")
                                            .toLowerCase(Locale.ROOT);
                                    if (!BUILT_IN_CAPES.contains(capeName) && !CustomCapeManager.isCustomCape(capeName)) {
                                        context.getSource().sendError(Component.literal("Unknown cape ID: " + capeName)
                                                .withStyle(style -> style.withBold(true)));
                                        // Returning 0 signals failure and leaves the current
                                        // selection untouched.
                                        return 0;
                                    } else {
                                        // If the cape is already selected, nothing is written to
                                        // disk, but the feedback is still sent.
                                        CapeSelection.setSelectedCape(capeName);
                                        context.getSource().sendFeedback(Component.literal("Cape equipped: " + capeName)
                                                .withStyle(style -> style.withBold(true)));
                                        return 1;
                                    }
                                })
                        )
                )
        );
    }
}
