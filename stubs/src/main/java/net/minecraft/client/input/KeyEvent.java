/*
 * Stand-in for the client's key event: the GLFW key code, scan code and modifiers of one press.
 */
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
