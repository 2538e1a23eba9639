/*
 * Holds the lodestone screen's sort, filter and type selections as one Data object, read from a
 * JSON file in the config directory when the class initializes. Callers change fields on the
 * object returned by get and then call save, which writes the whole object back. init can point
 * the class at another config directory and reload.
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

public final class LodestoneUiState {
  // exothermbutlodestonebeam keeps ui state stored in the config directory.
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static Path configDirOverride = null;
  /**
   * Resolved before DATA is loaded below, since static fields initialize top to bottom.
   */
  private static Path FILE =
      baseDir().resolve("exotherm").resolve("exothermbutlodestonebeam_ui.json");

  /**
   * Unlike the set-based stores, this reassigns DATA, so a Data reference taken from get earlier
   * no longer refers to the current state.
   */
  public static void init(Path configDir) {
    configDirOverride = configDir;
    FILE = configDir.resolve("exotherm").resolve("exothermbutlodestonebeam_ui.json");
    DATA = load();
  }

  private static Path baseDir() {
    if (configDirOverride != null)
      return configDirOverride;
    try {
      Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
      Object instance = fabricLoader.getMethod("getInstance").invoke(null);
      return (Path) instance.getClass().getMethod("getConfigDir").invoke(instance);
    } catch (ReflectiveOperationException ignored) {
    }
    try {
      Class<?> fmlPaths = Class.forName("net.neoforged.fml.loading.FMLPaths");
      Object dir = fmlPaths.getField("CONFIGDIR").get(null);
      return (Path) dir.getClass().getMethod("get").invoke(dir);
    } catch (ReflectiveOperationException ignored) {
    }
    return Path.of("config");
  }

  /**
   * Field names are the JSON keys Gson reads and writes.
   */
  public static class Data {
    public int version = 1;
    public int sortIndex = 0;
    public int filterIndex = 0;
    public int typeIndex = 0;
  }

  private static Data DATA = load();

  private LodestoneUiState() {
  }

  public static Data get() {
    return DATA;
  }

  public static void save() {
    try {
      Files.createDirectories(FILE.getParent());
      try (Writer w = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
        GSON.toJson(DATA, w);
      }
    } catch (IOException e) {
      LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not write ui {}",
          FILE.getFileName(), e);
    }
  }

  /**
   * Missing, empty or unreadable files yield defaults. Negative indices are reset to 0 and a
   * version of 0 becomes 1. Upper bounds are not checked here, so a sortIndex of 9, for example,
   * is kept.
   */
  private static Data load() {
    if (!Files.exists(FILE))
      return new Data();
    try (Reader r = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
      Data d = GSON.fromJson(r, Data.class);
      if (d == null)
        return new Data();
      if (d.version == 0)
        d.version = 1;
      if (d.sortIndex < 0)
        d.sortIndex = 0;
      if (d.filterIndex < 0)
        d.filterIndex = 0;
      if (d.typeIndex < 0)
        d.typeIndex = 0;
      return d;
    } catch (IOException | JsonSyntaxException e) {
      LodestonebeamCore.LOGGER.warn(
          "[EXOTHERM-BUT-LODESTONEBEAM] could not read ui {}, using defaults",
          FILE.getFileName(), e);
      return new Data();
    }
  }
}
