/*
 * Stand-in for brigadier's argument type: turns one typed word into the argument's value, or
 * throws IllegalArgumentException when the word does not fit.
 */
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String word);
}
