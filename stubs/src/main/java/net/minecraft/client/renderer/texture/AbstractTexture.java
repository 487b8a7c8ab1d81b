/*
 * Stand-in for the client's texture base: a texture frees what it holds when closed.
 */
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
