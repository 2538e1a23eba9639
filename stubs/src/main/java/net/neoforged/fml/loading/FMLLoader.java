// Stand-in for NeoForge's FML launcher (stubs/): only what the start calls.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.main.GameClassLoader;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** Starts the game as NeoForge would: finds the client {@code @Mod} classes and hands them to the game. */
public final class FMLLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String DIST = "Lnet/neoforged/api/distmarker/Dist;";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final Map<String, List<ModClass>> SCANS = new ConcurrentHashMap<>();

    private record ModClass(String className, String modId, boolean client) {
    }

    private FMLLoader() {
    }

    public static void launch(Path gameDir, String inputClass) throws IOException, ReflectiveOperationException {
        ClassLoader parent = FMLLoader.class.getClassLoader();
        Set<String> modIds = readModIds(parent);
        List<String> mods = new ArrayList<>();
        for (ModClass mod : SCANS.computeIfAbsent(classPath(parent), FMLLoader::scan)) {
            if (mod.client() && modIds.contains(mod.modId())) {
                mods.add(mod.className());
            }
        }
        FMLPaths.setGameDir(gameDir);
        GameClassLoader loader = new GameClassLoader(parent, List.of("net.fabricmc."), null);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("net.minecraft.client.Minecraft", true, loader)
                    .getMethod("run", Path.class, String.class, String.class, List.class)
                    .invoke(null, gameDir, inputClass, "net.neoforged.fml.ModLoader", List.copyOf(mods));
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** The {@code java.class.path} entries, plus the URLs of the parent when it is a URL loader (exec:java). */
    private static String classPath(ClassLoader parent) {
        StringBuilder path = new StringBuilder(System.getProperty("java.class.path", ""));
        if (parent instanceof URLClassLoader urls) {
            for (URL url : urls.getURLs()) {
                if ("file".equals(url.getProtocol())) {
                    try {
                        path.append(File.pathSeparator).append(Path.of(url.toURI()));
                    } catch (URISyntaxException e) {
                        throw new IllegalArgumentException(url.toString(), e);
                    }
                }
            }
        }
        return path.toString();
    }

    private static Set<String> readModIds(ClassLoader loader) throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        Enumeration<URL> urls = loader.getResources("META-INF/neoforge.mods.toml");
        while (urls.hasMoreElements()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    Matcher m = MOD_ID.matcher(line);
                    if (m.find()) {
                        ids.add(m.group(1));
                    }
                }
            }
        }
        return ids;
    }

    private static List<ModClass> scan(String classPath) {
        List<ModClass> found = new ArrayList<>();
        Set<Path> seen = new HashSet<>();
        try {
            for (String entry : classPath.split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    scanEntry(Path.of(entry).toAbsolutePath().normalize(), seen, found);
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return List.copyOf(found);
    }

    private static void scanEntry(Path entry, Set<Path> seen, List<ModClass> found) throws IOException {
        if (!seen.add(entry)) {
            return;
        }
        if (Files.isDirectory(entry)) {
            List<Path> classes;
            try (Stream<Path> files = Files.walk(entry)) {
                classes = files.filter(f -> f.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : classes) {
                scanClass(Files.readAllBytes(file), found);
            }
        } else if (Files.isRegularFile(entry)) {
            try (JarFile jar = new JarFile(entry.toFile())) {
                for (JarEntry e : jar.stream().toList()) {
                    if (e.getName().endsWith(".class") && !e.getName().startsWith("META-INF/")) {
                        try (InputStream in = jar.getInputStream(e)) {
                            scanClass(in.readAllBytes(), found);
                        }
                    }
                }
                Manifest manifest = jar.getManifest();
                String manifestPath = manifest == null ? null
                        : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (manifestPath != null) {
                    for (String ref : manifestPath.trim().split("\\s+")) {
                        if (!ref.isEmpty()) {
                            scanEntry(Path.of(entry.toUri().resolve(ref)).normalize(), seen, found);
                        }
                    }
                }
            }
        }
    }

    private static void scanClass(byte[] bytes, List<ModClass> found) {
        ClassReader reader;
        try {
            reader = new ClassReader(bytes);
        } catch (RuntimeException e) {
            return;
        }
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!MOD.equals(descriptor)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    private String modId;
                    private boolean client = true;

                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name)) {
                            modId = String.valueOf(value);
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        if (!"dist".equals(name)) {
                            return null;
                        }
                        client = false;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String desc, String value) {
                                if (DIST.equals(desc) && "CLIENT".equals(value)) {
                                    client = true;
                                }
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        if (modId != null) {
                            found.add(new ModClass(className, modId, client));
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
