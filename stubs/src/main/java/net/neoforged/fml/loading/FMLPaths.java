// Stand-in for NeoForge's FMLPaths (stubs/): only what the mod and the start call.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static volatile Path gameDir = Path.of(".");

    static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}
