/*
 * Stand-in for the client's input constants: GLFW key codes and the keys they name, as
 * key.keyboard.<name>, for the keys that the stand-in client can press.
 */
package com.mojang.blaze3d.platform;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;

public final class InputConstants {
    public static final int KEY_Y = 89;
    public static final int KEY_ESCAPE = 256;

    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();

    static {
        for (char letter = 'a'; letter <= 'z'; letter++) {
            KEYS.put(String.valueOf(letter), (int) Character.toUpperCase(letter));
        }
        for (char digit = '0'; digit <= '9'; digit++) {
            KEYS.put(String.valueOf(digit), (int) digit);
        }
        KEYS.put("space", 32);
        KEYS.put("escape", 256);
        KEYS.put("enter", 257);
        KEYS.put("tab", 258);
        KEYS.put("backspace", 259);
        KEYS.put("right", 262);
        KEYS.put("left", 263);
        KEYS.put("down", 264);
        KEYS.put("up", 265);
        for (int number = 1; number <= 12; number++) {
            KEYS.put("f" + number, 289 + number);
        }
    }

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    /**
     * Answers the key code for a name such as Y, y or key.keyboard.y; -1 when it names no key.
     */
    public static int getKeyCode(String name) {
        String plain = name.toLowerCase(Locale.ROOT).replace("key.keyboard.", "");
        return KEYS.getOrDefault(plain, -1);
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int keyCode) {
            String name = "unknown";
            for (Map.Entry<String, Integer> entry : KEYS.entrySet()) {
                if (entry.getValue() == keyCode) {
                    name = entry.getKey();
                }
            }
            return new Key(this, keyCode, "key.keyboard." + name);
        }
    }

    public record Key(Type type, int value, String name) {
        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }
}
