/*
 * Stand-in for the Fabric loader's client entry point type; the host's Main calls it once at start,
 * after every common entry point.
 */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
