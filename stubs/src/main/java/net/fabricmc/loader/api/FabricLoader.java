// Stand-in for Fabric Loader's FabricLoader (stubs/): only what the mod and the start call.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of(".");
    private volatile ClassLoader loader = FabricLoader.class.getClassLoader();
    private volatile Map<String, List<String>> entrypoints = Map.of();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Called by the launcher at the start of each run. */
    public void setRun(Path gameDir, ClassLoader loader, Map<String, List<String>> entrypoints) {
        this.gameDir = gameDir;
        this.loader = loader;
        this.entrypoints = Map.copyOf(entrypoints);
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Creates the entrypoints of {@code key} through the current run's loader, in declaration order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            try {
                Class<?> c = Class.forName(name, true, loader);
                result.add(type.cast(c.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create entrypoint " + key + ": " + name, e);
            }
        }
        return result;
    }
}
