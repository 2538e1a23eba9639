// Stand-in (stubs/) for the game's InputConstants: key types and named keys.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            // Builds a new Key on each call, unlike the game, which caches one per code; records
            // still compare equal.
            return new Key(this, value);
        }
    }

    /** A physical key; letters and digits are named as the options file stores them, e.g. key.keyboard.l. */
    public record Key(Type type, int value) {
        public String getName() {
            boolean named = type == Type.KEYSYM && (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9');
            return type.prefix + "." + (named ? String.valueOf((char) Character.toLowerCase(value)) : String.valueOf(value));
        }
    }

    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            if (name.startsWith(type.prefix + ".")) {
                String rest = name.substring(type.prefix.length() + 1);
                if (rest.length() == 1 && !Character.isDigit(rest.charAt(0))) {
                    return type.getOrCreate(Character.toUpperCase(rest.charAt(0)));
                }
                if (rest.length() == 1) return type.getOrCreate(rest.charAt(0));
                return type.getOrCreate(Integer.parseInt(rest));
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }
}
