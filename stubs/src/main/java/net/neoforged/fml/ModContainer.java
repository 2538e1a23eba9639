// Stand-in (stubs/) for NeoForge's ModContainer: a loaded mod and its extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
