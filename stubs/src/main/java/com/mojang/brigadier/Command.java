/*
 * Stand-in for brigadier's command: what a node runs, answering 1 on success and 0 on failure.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}
