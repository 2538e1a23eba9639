// Stand-in (stubs/) for the game's Registry: id -> value.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();

    public T register(Identifier id, T value) {
        // A repeated id overwrites the value here, while the game rejects duplicates.
        byId.put(id, value);
        return value;
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }
}
