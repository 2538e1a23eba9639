/*
 * Keeps hidden lodestone targets as string keys in a JSON file under the config directory. The
 * keys are loaded into HIDDEN when the class initializes, and the whole file is rewritten after
 * each change. isHidden, setHidden and toggle work on that set with two keys per target: one
 * qualified by the current world through the client player, and one plain. load accepts an older
 * bare-array layout and the versioned object layout that save writes.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.GlobalPos;

public final class LodestoneVisibility {
  // exothermbutlodestonebeam visibility stored in the config directory.
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static Path configDirOverride = null;
  /**
   * Set before HIDDEN is loaded below, since static fields initialize in textual order. With no
   * override yet, baseDir picks the loader's config directory.
   */
  private static Path FILE =
      baseDir().resolve("exotherm").resolve("exothermbutlodestonebeam_hidden.json");

  /**
   * HIDDEN is final, so it is cleared and refilled from the new file.
   */
  public static void init(Path configDir) {
    configDirOverride = configDir;
    FILE = configDir.resolve("exotherm").resolve("exothermbutlodestonebeam_hidden.json");
    HIDDEN.clear();
    HIDDEN.addAll(load());
  }

  /**
   * Reflection keeps both loaders optional at compile time. The order is the override, then
   * Fabric, then NeoForge, then a relative config folder.
   */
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

  private static final Set<String> HIDDEN = load();
  private static final int VERSION = 1;

  private LodestoneVisibility() {
  }

  private static String keyWithWorld(GlobalPos target) {
    LocalPlayer player = Minecraft.getInstance().player;
    return LodestoneKey.ofWithWorld(target, player);
  }

  private static String keyPlain(GlobalPos target) {
    return LodestoneKey.of(target);
  }

  /**
   * A target stays hidden while either its world-qualified key or its plain key is present.
   */
  public static boolean isHidden(GlobalPos target) {
    String wk = keyWithWorld(target);
    if (HIDDEN.contains(wk)) {
      return true;
    }
    return HIDDEN.contains(keyPlain(target));
  }

  /**
   * Hiding adds only the world-qualified key, while unhiding removes both, so an older plain entry
   * cannot keep the target hidden. Each call saves immediately.
   */
  public static void setHidden(GlobalPos target, boolean hidden) {
    String wk = keyWithWorld(target);
    String plain = keyPlain(target);
    if (hidden) {
      HIDDEN.add(wk);
    } else {
      HIDDEN.remove(wk);
      HIDDEN.remove(plain);
    }
    save();
  }

  public static void toggle(GlobalPos target) {
    setHidden(target, !isHidden(target));
  }

  /**
   * Missing, empty or unreadable files yield an empty set, and read and syntax errors are logged.
   */
  private static Set<String> load() {
    if (!Files.exists(FILE)) {
      return new HashSet<>();
    }
    try (Reader r = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
      JsonElement el = GSON.fromJson(r, JsonElement.class);
      if (el == null) {
        return new HashSet<>();
      }
      // The older bare-array layout is backed up to a .bak sibling before parsing, because the
      // next save replaces it with the object layout. Non-primitive elements are skipped.
      if (el.isJsonArray()) {
        try {
          Files.copy(FILE, FILE.resolveSibling(FILE.getFileName().toString() + ".bak"),
              StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ignore) {
        }
        Set<String> s = new HashSet<>();
        el.getAsJsonArray().forEach((JsonElement x) -> {
          if (x.isJsonPrimitive())
            s.add(x.getAsString());
        });
        return s;
      }
      // An object without a "hidden" array is read as an empty set.
      if (el.isJsonObject()) {
        JsonObject obj = el.getAsJsonObject();
        if (obj.has("hidden") && obj.get("hidden").isJsonArray()) {
          Set<String> s = new HashSet<>();
          obj.getAsJsonArray("hidden").forEach((JsonElement x) -> {
            if (x.isJsonPrimitive())
              s.add(x.getAsString());
          });
          return s;
        }
      }
      return new HashSet<>();
    } catch (IOException | JsonSyntaxException e) {
      LodestonebeamCore.LOGGER.warn(
          "[EXOTHERM-BUT-LODESTONEBEAM] could not read hidden {}, starting fresh", FILE.getFileName(), e);
      return new HashSet<>();
    }
  }

  /**
   * Writes {"version": 1, "hidden": [...]}, the layout load reads back. Failures are logged and
   * the in-memory set is kept.
   */
  private static void save() {
    try {
      Files.createDirectories(FILE.getParent());
      try (Writer w = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
        JsonObject obj = new JsonObject();
        obj.addProperty("version", VERSION);
        JsonArray arr = new JsonArray();
        for (String s : HIDDEN)
          arr.add(s);
        obj.add("hidden", arr);
        GSON.toJson(obj, w);
      }
    } catch (IOException e) {
      LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not write hidden {}", FILE.getFileName(),
          e);
    }
  }
}
