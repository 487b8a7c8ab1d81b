/*
 * Stand-in for brigadier's string argument: word() takes one unquoted word of letters, digits and
 * _ - . +.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) {
        // A word that does not fit throws IllegalArgumentException here, where brigadier throws
        // CommandSyntaxException.
        if (!word.matches("[0-9A-Za-z_\\-.+]+")) {
            throw new IllegalArgumentException("Expected a word: " + word);
        }
        return word;
    }
}
