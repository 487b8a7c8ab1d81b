/*
 * Stand-in for the client's mouse button event: the scaled position and the GLFW button number.
 */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
