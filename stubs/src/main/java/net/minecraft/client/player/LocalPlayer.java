/*
 * Stand-in for the client's own player: its connection to the server, and messages shown to the
 * player alone, which the client prints.
 */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft.getInstance().print((overlay ? "[action bar] " : "[message] ") + message.getString());
    }
}
