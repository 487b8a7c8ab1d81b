/*
 * Holds the chosen cape ID in a static field and mirrors it to a small text file in the Fabric
 * config directory. The field is filled from that file when the class is first used, and each real
 * change is written straight back.
 */
package com.zenvodex.cape.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CapeSelection {
	private static final Logger LOGGER = LoggerFactory.getLogger("Cape");
	private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("cape-cape-selection.json");

	/**
	 * Set during class initialization, so the first use of the class reads the file.
	 */
	private static String selectedCape = load();

	private CapeSelection() {
	}

	public static String getSelectedCape() {
		return selectedCape;
	}

	public static void setSelectedCape(String cape) {
		// Null and repeat selections return early, so setting the same cape again neither rewrites
		// the file nor logs.
		if (cape == null || cape.equals(selectedCape)) {
			return;
		}

		selectedCape = cape;
		save();
		LOGGER.info("{} cape selected!", cape);
	}

	private static String load() {
		try {
			if (!Files.exists(CONFIG_FILE)) {
				return "default";
			}

			String value = Files.readString(CONFIG_FILE).trim();
			// Only the known built-in IDs, or custom_ followed by a positive number without
			// leading zeros (custom_3, not custom_03 or custom_0), are kept. Anything else, such
			// as an empty file, falls back to default.
			if (!value.matches("default|none|cape|migrator|cherry_blossom|mojang_studios|purple_heart|15th_anniversary|vanilla|minecon_2012|twisted|hero|copper|aurora|pan|common|followers|menace|home|mojang_office|yearn|founders|builder|zombie_horse|15th_year|minecraft_experience|moonlight_trail|minecon_2016|minecon_2015|minecon_2013|minecon_2011|realms_mapmaker|mojang|translator|mojira_moderator|mojang_classic|cobalt|scrolls|turtle|translator_chinese|test|valentine|blueprint|oxeye|birthday|translator_japanese|spade|snowman|millionth_customer|db|prismarine|snow_golem|custom_[1-9][0-9]*")) {
				return "default";
			}

			return value;
		} catch (IOException ignored) {
			return "default";
		}
	}

    /**
     * Saves the selected cape to a file.
     */
	private static void save() {
		try {
			Files.createDirectories(CONFIG_FILE.getParent());
			// Write failures are dropped, so the new selection still holds in memory for this
			// session.
			Files.writeString(CONFIG_FILE, selectedCape);
		} catch (IOException ignored) {
		}
	}
}
