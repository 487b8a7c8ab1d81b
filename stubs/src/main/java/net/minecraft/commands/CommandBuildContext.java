/*
 * Stand-in for the game's command build context, handed to client command registration; the mod
 * does not read it.
 */
package net.minecraft.commands;

public final class CommandBuildContext {
}
