// Stand-in for Fabric Loader's Knot launcher (stubs/): only what the start calls.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.GameClassLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Starts the game as Fabric would: Mixin on, client entrypoints, then the game loop. */
public final class Knot {
    private static final Set<String> CONFIGS = new HashSet<>();
    private static IMixinTransformer transformer;

    private Knot() {
    }

    public static void launch(Path gameDir, String inputClass) throws IOException, ReflectiveOperationException {
        ClassLoader parent = Knot.class.getClassLoader();
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        List<String> configs = new ArrayList<>();
        readModJsons(parent, entrypoints, configs);
        IMixinTransformer mixin = bootMixin(configs);
        GameClassLoader loader = new GameClassLoader(parent, List.of("net.neoforged.fml.", "net.neoforged.neoforge."),
                (name, bytes) -> mixin.transformClassBytes(name, name, bytes));
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        KnotMixinService.runLoader = loader;
        thread.setContextClassLoader(loader);
        try {
            FabricLoader.getInstance().setRun(gameDir, loader, entrypoints);
            // Only "client" entrypoints run here. Fabric Loader also calls the "main" entrypoints'
            // onInitialize before these; this stub collects them but never calls them.
            for (String name : entrypoints.getOrDefault("client", List.of())) {
                Class<?> c = Class.forName(name, true, loader);
                // Each entrypoint is built with its no-argument constructor. An entry's adapter is
                // ignored, and the "Class::member" form that Fabric's default adapter accepts is
                // not handled.
                Object entrypoint = c.getDeclaredConstructor().newInstance();
                c.getMethod("onInitializeClient").invoke(entrypoint);
            }
            Class.forName("net.minecraft.client.Minecraft", true, loader)
                    .getMethod("run", Path.class, String.class, String.class, List.class)
                    .invoke(null, gameDir, inputClass, null, List.of());
        } finally {
            thread.setContextClassLoader(previous);
            KnotMixinService.runLoader = null;
        }
    }

    private static synchronized IMixinTransformer bootMixin(List<String> configs) {
        if (transformer == null) {
            System.setProperty("mixin.service", KnotMixinService.class.getName());
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            addConfigs(configs);
            KnotMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
            transformer = KnotMixinService.transformerFactory.createTransformer();
        } else {
            addConfigs(configs);
        }
        return transformer;
    }

    private static void addConfigs(List<String> configs) {
        for (String config : configs) {
            if (CONFIGS.add(config)) {
                Mixins.addConfiguration(config);
            }
        }
    }

    private static void readModJsons(ClassLoader loader, Map<String, List<String>> entrypoints, List<String> configs)
            throws IOException {
        // Mods are found only as fabric.mod.json resources on the classpath, whereas Fabric Loader
        // also discovers mods in the game's mods folder.
        Enumeration<URL> urls = loader.getResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            if (mod.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> e : mod.getAsJsonObject("entrypoints").entrySet()) {
                    List<String> names = entrypoints.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
                    for (JsonElement value : e.getValue().getAsJsonArray()) {
                        names.add(value.isJsonObject() ? value.getAsJsonObject().get("value").getAsString()
                                : value.getAsString());
                    }
                }
            }
            if (mod.has("mixins")) {
                for (JsonElement value : mod.getAsJsonArray("mixins")) {
                    if (!value.isJsonObject()) {
                        configs.add(value.getAsString());
                    } else if (!"server".equals(stringOr(value.getAsJsonObject(), "environment", "*"))) {
                        configs.add(value.getAsJsonObject().get("config").getAsString());
                    }
                }
            }
        }
    }

    private static String stringOr(JsonObject object, String key, String fallback) {
        return object.has(key) ? object.get(key).getAsString() : fallback;
    }
}
