/*
 * Sets up the client side of the cape feature. At startup it loads the stored settings and custom
 * capes, then hooks a key press and a /cape chat command into the game. The Y key and a bare /cape
 * both open the cape screen. When /cape is given one word, that word is lowercased and checked
 * against the built-in list and the custom capes; a match is handed to CapeSelection, which keeps
 * it. The built-in list is used both for the command's suggestions and for that check.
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
import org.lwjgl.glfw.GLFW;

public class CapeClient implements ClientModInitializer {

  /**
   * Key category under the cape:main identifier, used to group the open-menu key binding below.
   */
  private static final KeyMapping.Category CAPE_CATEGORY = KeyMapping.Category.register(
      Identifier.fromNamespaceAndPath("cape", "main")
  );

  /**
   * Registered once, when the class is initialized; it defaults to the Y key and uses the
   * translation key for its label.
   */
  public static final KeyMapping OPEN_CAPE_MENU = KeyMappingHelper.registerKeyMapping(
      new KeyMapping(
          "key.cape.open_menu",
          InputConstants.Type.KEYSYM, 
          GLFW.GLFW_KEY_Y,
          CAPE_CATEGORY
      )
  );

  /**
   * All IDs are lowercase because command input is lowercased before it is looked up here with
   * contains.
   */
  private static final List<String> BUILT_IN_CAPES = List.of(
      "default", "none", "cape", "migrator", "cherry_blossom", "mojang_studios", "purple_heart",
      "15th_anniversary", "vanilla", "twisted", "hero", "copper", "aurora", "pan", "common", "followers",
      "menace", "home", "mojang_office", "yearn", "founders", "builder", "zombie_horse", "15th_year",
      "minecraft_experience", "moonlight_trail", "minecon_2016", "minecon_2015", "minecon_2013",
      "minecon_2012", "minecon_2011", "realms_mapmaker", "mojang", "translator", "mojira_moderator",
      "mojang_classic", "cobalt", "scrolls", "turtle", "translator_chinese", "test", "valentine",
      "blueprint", "oxeye", "birthday", "translator_japanese", "spade", "snowman", "millionth_customer",
      "db", "prismarine", "snow_golem"
  );

  @Override
  public void onInitializeClient() {
    CapeSettings.load();
    CustomCapeManager.load();

    // Runs at the end of every client tick. The while loop drains every click queued since the
    // last tick, so none carries over. When no player exists, the clicks are consumed but ignored.
    ClientTickEvents.END_CLIENT_TICK.register(client -> {
      while (OPEN_CAPE_MENU.consumeClick()) {
        if (client.player != null) {
            client.setScreen(new CapeScreen());
        }
      }
    });

    ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
      dispatcher.register(ClientCommands.literal("cape")
          .executes(ctx -> {
            // A bare /cape opens the screen directly, with no player check, and reports success
            // with 1.
            ctx.getSource().getClient().setScreen(new CapeScreen());
            return 1;
          })
          .then(ClientCommands.argument("cape", StringArgumentType.word())
              .suggests((ctx, builder) -> {
                // Suggestions list the built-in IDs first, then each custom cape's ID as returned
                // by CustomCapeManager when the player types.
                for (String id : BUILT_IN_CAPES) {
                  builder.suggest(id);
                }
                for (CustomCapeManager.CustomCape cape : CustomCapeManager.getCapes()) {
                  builder.suggest(cape.id());
                }
                return builder.buildFuture();
              })
              .executes(ctx -> {
                  // For example, /cape Cobalt becomes cobalt, matches the built-in list and is
                  // equipped. /cape foo matches neither source, so an error is shown, 0 is
                  // returned and the selection is left as it was.
                  String cape = StringArgumentType.getString(ctx, "cape").toLowerCase(Locale.ROOT);
                  if (!BUILT_IN_CAPES.contains(cape) && !CustomCapeManager.isCustomCape(cape)) {
                      ctx.getSource().sendError(Component.literal("Unknown cape ID: " + cape).withStyle(style -> style.withBold(true)));
                      return 0;
                  }
                  // Choosing the cape that is already equipped still reports success here, though
                  // CapeSelection skips the save when the value has not changed.
                  CapeSelection.setSelectedCape(cape);
                  ctx.getSource().sendFeedback(Component.literal("Cape equipped: " + cape).withStyle(style -> style.withBold(true)));
                  return 1;
              }))
      );
    });
  }
}
