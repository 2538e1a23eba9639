// Stand-in for NeoForge's FML launcher (stubs/): only what the start calls.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.main.GameClassLoader;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Starts the game as NeoForge would: finds the client {@code @Mod} classes in each mod file (a jar or
 * folder holding {@code META-INF/neoforge.mods.toml}) and hands them to the game.
 */
public final class FMLLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String DIST = "Lnet/neoforged/api/distmarker/Dist;";
    /**
     * Mod ids come only from lines of the form modId = "...", not from a TOML parser as in
     * NeoForge, so a single-quoted id is not found.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private record ModClass(String className, String modId, boolean client) {
    }

    private FMLLoader() {
    }

    public static void launch(Path gameDir, String inputClass) throws IOException, ReflectiveOperationException {
        ClassLoader parent = FMLLoader.class.getClassLoader();
        List<String> mods = new ArrayList<>();
        // Only mod files on this class path are found; NeoForge also loads mod files from the game
        // folder's mods directory.
        Enumeration<URL> tomls = parent.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            Set<String> modIds = readModIds(toml);
            for (ModClass mod : scan(toml)) {
                if (mod.client() && modIds.contains(mod.modId())) {
                    mods.add(mod.className());
                }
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

    private static Set<String> readModIds(URL toml) throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                Matcher m = MOD_ID.matcher(line);
                if (m.find()) {
                    ids.add(m.group(1));
                }
            }
        }
        return ids;
    }

    /** The {@code @Mod} classes of the mod file that holds this toml. */
    private static List<ModClass> scan(URL toml) throws IOException {
        List<ModClass> found = new ArrayList<>();
        if (toml.openConnection() instanceof JarURLConnection jarUrl) {
            try (JarFile jar = new JarFile(Path.of(toUri(jarUrl.getJarFileURL())).toFile())) {
                for (JarEntry e : jar.stream().toList()) {
                    if (e.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(e)) {
                            scanClass(in.readAllBytes(), found);
                        }
                    }
                }
            }
        } else {
            Path root = Path.of(toUri(toml)).getParent().getParent();
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(f -> f.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : classes) {
                scanClass(Files.readAllBytes(file), found);
            }
        }
        return found;
    }

    private static URI toUri(URL url) {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(url.toString(), e);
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
