/*
 * Holds the arrival-notice settings as one Data object, read from and written to a pretty-printed
 * JSON file in the exotherm folder of the config directory. The path is fixed at class load from
 * the loader's config directory and can be repointed with init, which reloads at once. get hands
 * out the live object, set replaces it and saves, and save writes whatever is current. Loading
 * repairs bad values rather than failing, and a read or parse error falls back to defaults.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class ArrivalConfig {
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static Path configDirOverride = null;
  /**
   * Must sit after configDirOverride and before DATA: this initializer reads the still-null
   * override, and load() in DATA's initializer needs FILE already set.
   */
  private static Path FILE = baseDir().resolve("exotherm").resolve("exothermbutlodestonebeam_arrival.json");

  public static void init(Path configDir) {
    configDirOverride = configDir;
    FILE = configDir.resolve("exotherm").resolve("exothermbutlodestonebeam_arrival.json");
    // Reloads from the new path at once, so values set before init are lost unless they were saved
    // there.
    DATA = load();
  }

  // Looks up the loader's config directory by reflection: Fabric first, then NeoForge, else "config".
  private static Path baseDir() {
    if (configDirOverride != null) return configDirOverride;
    try {
      Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
      Object instance = fabricLoader.getMethod("getInstance").invoke(null);
      return (Path) instance.getClass().getMethod("getConfigDir").invoke(instance);
    } catch (ReflectiveOperationException notFabric) {
      try {
        Class<?> fmlPaths = Class.forName("net.neoforged.fml.loading.FMLPaths");
        Object dir = fmlPaths.getField("CONFIGDIR").get(null);
        return (Path) dir.getClass().getMethod("get").invoke(dir);
      } catch (ReflectiveOperationException ignored) {}
    }
    return Path.of("config");
  }

  /**
   * Fields are filled by Gson. Subtitle and overlay take %s for the target's name, and fadeIn,
   * stay and fadeOut are passed straight to the title timing.
   */
  public static class Data {
    public int version = 1;
    public boolean enabled = false;
    public int distance = 6;
    public boolean playSound = true;
    public String sound = "minecraft:entity.experience_orb.pickup";
    public float volume = 0.8f;
    public float pitch = 1.2f;
    public boolean showTitle = true;
    public String title = "Reached";
    public String subtitle = "%s";
    public int fadeIn = 10;
    public int stay = 40;
    public int fadeOut = 10;
    public boolean showOverlay = false;
    public String overlay = "%s reached";
  }

  private static Data DATA = load();

  private ArrivalConfig() {}

  /**
   * Returns the live instance, so edits to it take effect at once but reach the file only through
   * save or set.
   */
  public static Data get() {
    return DATA;
  }

  public static void set(Data d) {
    DATA = d;
    save();
  }

  public static void save() {
    try {
      Files.createDirectories(FILE.getParent());
      try (Writer w = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
        GSON.toJson(DATA, w);
      }
    } catch (IOException e) {
      LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not write arrival {}", FILE.getFileName(), e);
    }
  }

  private static Data load() {
    if (!Files.exists(FILE)) return new Data();
    try (Reader r = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
      Data d = GSON.fromJson(r, Data.class);
      if (d == null) return new Data();
      // A file that states version 0 is bumped to 1, after a copy goes to a .bak sibling; a failed
      // copy does not stop the load.
      if (d.version == 0) {
        d.version = 1;
        try {
          Files.copy(FILE, FILE.resolveSibling(FILE.getFileName().toString() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ignored) {}
      }
      // Distance is clamped to 1..1,000,000, so 0 becomes 1 and 2,000,000 becomes 1,000,000.
      if (d.distance < 1) d.distance = 1;
      if (d.distance > 1_000_000) d.distance = 1_000_000;
      // A JSON null overwrites a field's default, so the text fields are restored here; a blank
      // sound id also counts as missing.
      if (d.sound == null || d.sound.isBlank()) d.sound = "minecraft:entity.experience_orb.pickup";
      if (d.title == null) d.title = "Reached";
      if (d.subtitle == null) d.subtitle = "%s";
      if (d.overlay == null) d.overlay = "%s reached";
      return d;
    } catch (IOException | JsonSyntaxException e) {
      LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not read arrival {}, using defaults", FILE.getFileName(), e);
      return new Data();
    }
  }
}
