/*
 * Stores a beam color for each lodestone target as a six-digit hex string in a JSON map, kept in
 * memory and rewritten in full on every set. Lookups try the key that includes the world, then the
 * plain position key, before falling back to a default; set always writes the world key. The map
 * loads at class init from the exotherm folder of the loader's config directory, after moving a
 * file found directly in that directory. init repoints the path and reloads into the same map.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class LodestoneColors {
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";
  public static final int DEFAULT_COLOR = 0x40D9F2;

  private static final int VERSION = 1;
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  private static Path configDirOverride = null;
  /**
   * Must stay above COLORS: load() runs in COLORS' initializer and reads FILE, and this
   * initializer reads configDirOverride while it is still null.
   */
  private static Path FILE = baseDir().resolve("exotherm").resolve("exothermbutlodestonebeam.json");

  public static void init(Path configDir) {
    configDirOverride = configDir;
    FILE = configDir.resolve("exotherm").resolve("exothermbutlodestonebeam.json");
    // COLORS is final, so a reload clears and refills it rather than replacing it.
    COLORS.clear();
    COLORS.putAll(load());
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

  private static Path oldFile() {
    return baseDir().resolve("exothermbutlodestonebeam.json");
  }

  private static void migrateIfNeeded() {
    Path oldPath = oldFile();
    // Moves only when no file exists at the new path; if both exist the old one stays put, and a
    // failed move leaves FILE missing so load starts empty.
    if (Files.exists(oldPath) && !Files.exists(FILE)) {
      try {
        Files.createDirectories(FILE.getParent());
        Files.move(oldPath, FILE);
      } catch (IOException ignored) {}
    }
  }

  private static final Map<String, String> COLORS = load();

  private LodestoneColors() {}

  public static int getForStack(GlobalPos target, ItemStack stack) {
    // Recovery compasses fall back to red 0xFF5555, both when no color is saved and when the saved
    // text is not hex. Other stacks and a null stack go through get.
    if (stack != null && stack.is(Items.RECOVERY_COMPASS)) {
      String wk = keyWithWorld(target);
      String hex = COLORS.get(wk);
      if (hex == null) hex = COLORS.get(LodestoneKey.of(target));
      if (hex != null) {
        try { return Integer.parseInt(hex, 16); } catch (Exception e) { return 0xFF5555; }
      }
      return 0xFF5555;
    }
    return get(target);
  }

  private static String keyWithWorld(GlobalPos target) {
    LocalPlayer player = Minecraft.getInstance().player;
    return LodestoneKey.ofWithWorld(target, player);
  }

  /**
   * Example: a saved "FF8000" parses to 16744448 (0xFF8000); an absent or non-hex value yields
   * DEFAULT_COLOR.
   */
  public static int get(GlobalPos target) {
    String wk = keyWithWorld(target);
    String hex = COLORS.get(wk);
    if (hex == null) hex = COLORS.get(LodestoneKey.of(target));
    if (hex == null) return DEFAULT_COLOR;
    try {
      return Integer.parseInt(hex, 16);
    } catch (NumberFormatException e) {
      return DEFAULT_COLOR;
    }
  }

  public static void set(GlobalPos target, int rgb) {
    String wk = keyWithWorld(target);
    // The mask keeps the low 24 bits and %06X pads with zeros, so 0x12ABCDEF is stored as ABCDEF
    // and 0x00FF00 as 00FF00. A plain-key entry for the same target is left in place.
    COLORS.put(wk, String.format("%06X", rgb & 0xFFFFFF));
    save();
  }

  private static Map<String, String> load() {
    migrateIfNeeded();
    if (!Files.exists(FILE)) return new HashMap<>();
    try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
      JsonElement el = GSON.fromJson(reader, JsonElement.class);
      if (el == null) return new HashMap<>();
      if (el.isJsonObject()) {
        JsonObject obj = el.getAsJsonObject();
        // Current layout is {"version":1,"colors":{key:hex}}; the version number is not checked
        // when reading.
        if (obj.has("colors") && obj.get("colors").isJsonObject()) {
          Map<String, String> m = GSON.fromJson(obj.get("colors"), new TypeToken<HashMap<String, String>>() {}.getType());
          return m != null ? m : new HashMap<>();
        }
        // Older flat layout: the whole object is the color map; keep a backup of it.
        try {
          Map<String, String> m = GSON.fromJson(el, new TypeToken<HashMap<String, String>>() {}.getType());
          if (m != null) {
            // The backup keeps the flat original, because the next save rewrites the file in the
            // versioned layout.
            try { Files.copy(FILE, FILE.resolveSibling(FILE.getFileName().toString() + ".bak"), StandardCopyOption.REPLACE_EXISTING); } catch (Exception ignored) {}
            return m;
          }
        } catch (Exception ignored) {}
      }
      // A JSON array or primitive, or a flat object Gson cannot read as a string map, ends here
      // with no colors.
      return new HashMap<>();
    } catch (IOException | JsonSyntaxException e) {
      LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not read {}, using no saved colors", FILE.getFileName(), e);
      return new HashMap<>();
    }
  }

  /**
   * Writes the whole map each time, wrapped with VERSION, in the layout that load's first branch
   * reads.
   */
  private static void save() {
    try {
      Files.createDirectories(FILE.getParent());
      try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
        JsonObject obj = new JsonObject();
        obj.addProperty("version", VERSION);
        JsonElement colorsEl = GSON.toJsonTree(COLORS);
        obj.add("colors", colorsEl);
        GSON.toJson(obj, writer);
      }
    } catch (IOException e) {
      LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not write {}, the pick just does not persist", FILE.getFileName(), e);
    }
  }
}
