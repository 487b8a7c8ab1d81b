/*
 * Stand-in for brigadier's dispatcher: keeps the registered command trees, parses a typed command
 * word by word down a tree, runs the node it ends on, and lists the suggestions for the word being
 * typed.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs a command typed without its leading slash; an input that names no runnable node throws
     * IllegalArgumentException with the reason.
     */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : input.trim().split(" +")) {
            node = next(node, word, arguments);
            if (node == null) {
                throw new IllegalArgumentException("Unknown or incomplete command: " + input);
            }
        }
        if (node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Lists what may follow the last, partly typed word of the input, keeping those that start
     * with it.
     */
    public List<String> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        int split = input.lastIndexOf(' ');
        String remaining = input.substring(split + 1);
        CommandNode<S> node = root;
        if (split >= 0) {
            for (String word : input.substring(0, split).trim().split(" +")) {
                node = next(node, word, arguments);
                if (node == null) {
                    return List.of();
                }
            }
        }
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            List<String> offered = new ArrayList<>();
            if (child.getType() == null) {
                offered.add(child.getName());
            } else if (child.getSuggestions() != null) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, split + 1);
                offered.addAll(child.getSuggestions().getSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
            }
            for (String text : offered) {
                if (text.toLowerCase(Locale.ROOT).startsWith(remaining.toLowerCase(Locale.ROOT))) {
                    result.add(text);
                }
            }
        }
        return result;
    }

    private CommandNode<S> next(CommandNode<S> node, String word, Map<String, Object> arguments) {
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null && child.getName().equals(word)) {
                return child;
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() != null) {
                try {
                    arguments.put(child.getName(), child.getType().parse(word));
                    return child;
                } catch (IllegalArgumentException ignored) {
                    // Not this argument's form; try the next child.
                }
            }
        }
        return null;
    }
}
