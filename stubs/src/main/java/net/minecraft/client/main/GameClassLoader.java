// Stand-in for the loaders' game class loader (stubs/): only what the start calls.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Child-first loader for one run: defines the game and mod classes itself from the parent's class
 * bytes (through the optional transformer), hides the other loader's classes and leaves the rest
 * to the parent.
 */
public class GameClassLoader extends ClassLoader {
    private static final List<String> CHILD = List.of("net.minecraft.", "com.mojang.", "com.drabenix.",
            "com.terraformersmc.", "net.neoforged.neoforge.", "net.neoforged.api.", "net.neoforged.fml.",
            "net.fabricmc.api.");
    private static final List<String> PARENT = List.of("net.minecraft.client.main.", "net.neoforged.fml.loading.");

    static {
        registerAsParallelCapable();
    }

    private final List<String> hidden;
    private final BiFunction<String, byte[], byte[]> transformer;

    public GameClassLoader(ClassLoader parent, List<String> hidden, BiFunction<String, byte[], byte[]> transformer) {
        super("game", parent);
        this.hidden = List.copyOf(hidden);
        this.transformer = transformer;
    }

    public static boolean isChild(String name) {
        return startsWithAny(name, CHILD) && !startsWithAny(name, PARENT);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (startsWithAny(name, hidden)) {
            throw new ClassNotFoundException(name);
        }
        if (!isChild(name)) {
            return getParent().loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (transformer != null) {
            byte[] transformed = transformer.apply(name, bytes);
            bytes = transformed != null ? transformed : bytes;
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    private static boolean startsWithAny(String name, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
