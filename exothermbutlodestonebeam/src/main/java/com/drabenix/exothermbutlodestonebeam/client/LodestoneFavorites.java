/*
 * Keeps favorited lodestone targets as string keys in a JSON file under the config directory. The
 * keys are loaded into FAVS when the class initializes, and the whole file is rewritten after each
 * change. Lookups and updates use two keys per target: one qualified by the current world through
 * the client player, and one plain. load reads an older bare-array layout as well as the versioned
 * object layout that save writes, and init can later switch to another config directory and
 * reload.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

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

public final class LodestoneFavorites {
  // exothermbutlodestonebeam favorites stored in the config directory.
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static Path configDirOverride = null;
  /**
   * Static fields initialize top to bottom, so this path is set before FAVS is loaded below.
   */
  private static Path FILE =
      baseDir().resolve("exotherm").resolve("exothermbutlodestonebeam_favorites.json");

  /**
   * FAVS is final, so its contents are replaced in place rather than the set being reassigned.
   */
  public static void init(Path configDir) {
    configDirOverride = configDir;
    FILE = configDir.resolve("exotherm").resolve("exothermbutlodestonebeam_favorites.json");
    FAVS.clear();
    FAVS.addAll(load());
  }

  /**
   * Finds the config directory by reflection, so neither loader is needed at compile time. The
   * order is the override, then Fabric's getConfigDir, then NeoForge's CONFIGDIR supplier, and
   * otherwise a relative config folder.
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

  private static final Set<String> FAVS = load();
  private static final int VERSION = 1;

  private LodestoneFavorites() {
  }

  private static String keyWithWorld(GlobalPos target) {
    LocalPlayer player = Minecraft.getInstance().player;
    return LodestoneKey.ofWithWorld(target, player);
  }

  private static String keyPlain(GlobalPos target) {
    return LodestoneKey.of(target);
  }

  /**
   * Either key matches, so entries saved under the plain key still count.
   */
  public static boolean isFavorite(GlobalPos target) {
    String wk = keyWithWorld(target);
    if (FAVS.contains(wk)) {
      return true;
    }
    return FAVS.contains(keyPlain(target));
  }

  /**
   * Setting adds only the world-qualified key, while clearing removes both, so a plain-key entry
   * cannot keep a target favorited. The file is rewritten on every call.
   */
  public static void setFavorite(GlobalPos target, boolean fav) {
    String wk = keyWithWorld(target);
    String plain = keyPlain(target);
    if (fav) {
      FAVS.add(wk);
    } else {
      FAVS.remove(wk);
      FAVS.remove(plain);
    }
    save();
  }

  public static void toggle(GlobalPos target) {
    setFavorite(target, !isFavorite(target));
  }

  /**
   * Missing, empty and unreadable files all give an empty set, and only read and syntax errors are
   * logged.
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
      // A bare array is the older layout, so it is first copied to a .bak sibling because the next
      // save rewrites it in object form. Only primitive elements are kept, through getAsString, so
      // 5 becomes "5".
      if (el.isJsonArray()) {
        try {
          Files.copy(FILE, FILE.resolveSibling(FILE.getFileName().toString() + ".bak"),
              StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ignore) {
        }
        Set<String> s = new HashSet<>();
        el.getAsJsonArray().forEach((JsonElement element) -> {
          if (element.isJsonPrimitive()) {
            s.add(element.getAsString());
          }
        });
        return s;
      }
      if (el.isJsonObject()) {
        JsonObject obj = el.getAsJsonObject();
        if (obj.has("favorites") && obj.get("favorites").isJsonArray()) {
          Set<String> s = new HashSet<>();
          obj.getAsJsonArray("favorites").forEach((JsonElement element) -> {
            if (element.isJsonPrimitive()) {
              s.add(element.getAsString());
            }
          });
          return s;
        }
        // Any other object is given to Gson as a string set, and a failure or a null result falls
        // through to an empty set.
        try {
          TypeToken<HashSet<String>> tt = new TypeToken<HashSet<String>>() {
          };
          Set<String> s = GSON.fromJson(el, tt.getType());
          if (s != null) {
            return s;
          }
        } catch (Exception ignore) {
        }
      }
      return new HashSet<>();
    } catch (IOException | JsonSyntaxException e) {
      LodestonebeamCore.LOGGER.warn(
          "[EXOTHERM-BUT-LODESTONEBEAM] could not read favorites {}, starting fresh", FILE.getFileName(), e);
      return new HashSet<>();
    }
  }

  /**
   * Element order follows HashSet iteration. On failure the warning is logged and the in-memory
   * set is kept.
   */
  private static void save() {
    try {
      Files.createDirectories(FILE.getParent());
      try (Writer w = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
        JsonObject obj = new JsonObject();
        obj.addProperty("version", VERSION);
        JsonArray arr = new JsonArray();
        for (String s : FAVS)
          arr.add(s);
        obj.add("favorites", arr);
        GSON.toJson(obj, w);
      }
    } catch (IOException e) {
      LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not write favorites {}",
          FILE.getFileName(), e);
    }
  }
}
