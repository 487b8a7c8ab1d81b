/*
 * Registers the common mod entry point, whose initializer does nothing.
 */
package com.zenvodex.cape;

import net.fabricmc.api.ModInitializer;

public class Cape implements ModInitializer {
    @Override
    public void onInitialize() {
    }
}
