/*
 * Stand-in for Fabric API's client command source: feedback and errors are printed by the client.
 */
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class FabricClientCommandSource {
    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    public Minecraft getClient() {
        return client;
    }

    public void sendFeedback(Component message) {
        client.print("[feedback] " + message.getString());
    }

    public void sendError(Component message) {
        client.print("[error] " + message.getString());
    }
}
