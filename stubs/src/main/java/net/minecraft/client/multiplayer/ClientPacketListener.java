/*
 * Stand-in for the client's connection to a server: a chat line sent is printed as the server
 * would echo it back to the player.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    public void sendChat(String message) {
        Minecraft.getInstance().print("[chat] <Player> " + message);
    }
}
