/*
 * Stand-in for the Fabric loader's common entry point type; the host's Main calls it once at start.
 */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
