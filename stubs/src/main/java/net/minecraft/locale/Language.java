// Stand-in (stubs/) for the game's Language: the active key -> text table.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    /**
     * This starts empty, so keys fall back until inject, while the game starts from its built-in
     * English.
     */
    private static volatile Language instance = of(Map.of());

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public static void loadFromJson(InputStream in, BiConsumer<String, String> out) {
        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            // Values stay as written here, while the game rewrites %d and %f patterns to %s.
            out.accept(e.getKey(), e.getValue().getAsString());
        }
    }

    /** A plain table language, as the game builds from its language files. */
    public static Language of(Map<String, String> table) {
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
            @Override public boolean has(String key) { return table.containsKey(key); }
            @Override public boolean isDefaultRightToLeft() { return false; }
            @Override public FormattedCharSequence getVisualOrder(FormattedText text) { return FormattedCharSequence.of(text); }
        };
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    public abstract FormattedCharSequence getVisualOrder(FormattedText text);
}
