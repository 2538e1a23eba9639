// Stand-in (stubs/) for the game's Options: the key list and options.txt in the game folder.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Options {
    public KeyMapping[] keyMappings;
    public int renderDistance = 12;
    private final Path file;

    /**
     * The game's Options constructor loads options.txt itself. Here load() is separate, and
     * Minecraft calls it only after the loader hooks have added their mappings.
     */
    public Options(Path gameDir) {
        file = gameDir.resolve("options.txt");
        keyMappings = new KeyMapping[] {
            new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 'W', KeyMapping.Category.MOVEMENT),
            new KeyMapping("key.back", InputConstants.Type.KEYSYM, 'S', KeyMapping.Category.MOVEMENT),
            new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 'E', KeyMapping.Category.INVENTORY),
            new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 'T', KeyMapping.Category.MISC),
        };
    }

    /** Reads saved settings: "renderDistance:N" and "key_<name>:<key name>" lines. */
    public void load() {
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                if (name.equals("renderDistance")) renderDistance = Integer.parseInt(value);
                for (KeyMapping m : keyMappings) {
                    if (name.equals("key_" + m.getName())) m.setKey(InputConstants.getKey(value));
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Failed to load options: " + e);
        }
    }

    public int getEffectiveRenderDistance() {
        // The game caps this at the server's render distance when one is set. This stub always
        // returns the local value.
        return renderDistance;
    }
}
