// Stand-in for the game's command-line start (stubs/): picks a loader and runs the game once.
package net.minecraft.client.main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.impl.launch.Knot;
import net.neoforged.fml.loading.FMLLoader;

public final class Main {
    private Main() {
    }

    /** {@code main(fabric|neoforge [inputClass])}; the game folder is {@code -Dgame.dir} or a new temp folder. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: Main fabric|neoforge [inputClass]");
            System.exit(2);
        }
        // The game's own Main reads the game folder from its --gameDir option, while this stub
        // takes a system property.
        String dir = System.getProperty("game.dir");
        Path gameDir = dir != null ? Path.of(dir) : Files.createTempDirectory("game");
        run(args[0], gameDir, args.length > 1 && !args[1].isBlank() ? args[1] : null);
    }

    /**
     * Runs the game once with the given loader ({@code fabric} or {@code neoforge}) and returns what it printed
     * on System.out and System.err (which still get it). Whatever the game throws propagates unwrapped.
     */
    public static synchronized String run(String loader, Path gameDir, String inputClass) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        PrintStream err = System.err;
        System.setOut(tee(out, buffer));
        System.setErr(tee(err, buffer));
        try {
            Files.createDirectories(gameDir);
            switch (loader) {
                case "fabric" -> Knot.launch(gameDir, inputClass);
                case "neoforge" -> FMLLoader.launch(gameDir, inputClass);
                default -> throw new IllegalArgumentException("unknown loader: " + loader);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            System.out.flush();
            System.err.flush();
            System.setOut(out);
            System.setErr(err);
        }
        synchronized (buffer) {
            return buffer.toString(StandardCharsets.UTF_8);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        while (t instanceof InvocationTargetException && t.getCause() != null) {
            t = t.getCause();
        }
        if (t instanceof Error e) {
            throw e;
        }
        if (t instanceof RuntimeException e) {
            throw e;
        }
        if (t instanceof IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new RuntimeException(t);
    }

    private static PrintStream tee(PrintStream original, ByteArrayOutputStream buffer) {
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (buffer) {
                    buffer.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                synchronized (buffer) {
                    buffer.write(b, off, len);
                }
            }

            @Override
            public void flush() {
                original.flush();
            }
        }, true, StandardCharsets.UTF_8);
    }
}
