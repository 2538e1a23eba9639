// Stand-in (stubs/) for the game's KeyMapping: a named, rebindable key with a click queue.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        ALL.put(name, this);
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press of the physical key reaches every mapping bound to it. */
    public static void click(InputConstants.Key pressed) {
        for (KeyMapping m : ALL.values()) {
            // Each press checks every mapping's current key, so a setKey counts from the next
            // press. In the game, a new binding reaches clicks only after KeyMapping.resetMapping
            // rebuilds its key lookup.
            if (m.key.equals(pressed)) m.clickCount++;
        }
    }

    public static final class Category {
        private static final List<Category> SORT_ORDER = new ArrayList<>();

        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category INVENTORY = register(Identifier.withDefaultNamespace("inventory"));
        public static final Category MISC = register(Identifier.withDefaultNamespace("misc"));

        private final Identifier id;

        private Category(Identifier id) {
            this.id = id;
        }

        public static Category register(Identifier id) {
            for (Category c : SORT_ORDER) {
                if (c.id.equals(id)) throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            }
            Category c = new Category(id);
            SORT_ORDER.add(c);
            return c;
        }

        public Identifier id() {
            return id;
        }
    }
}
