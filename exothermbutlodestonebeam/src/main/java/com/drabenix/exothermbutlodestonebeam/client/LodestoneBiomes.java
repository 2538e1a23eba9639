package com.drabenix.exothermbutlodestonebeam.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Remembers the biome name at each target once the client has seen it loaded.
 */
public final class LodestoneBiomes {
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";
  private static final Map<GlobalPos, Component> KNOWN = new HashMap<>();

  private LodestoneBiomes() {}

  /**
   * Looks up the biome only when it is not known yet and the target is loaded in the client's
   * level; otherwise what is known stays.
   */
  public static void scout(GlobalPos target) {
    if (KNOWN.containsKey(target)) return;
    Level level = Minecraft.getInstance().level;
    if (level == null || !level.dimension().equals(target.dimension()) || !level.isLoaded(target.pos())) return;
    level.getBiome(target.pos()).unwrapKey().ifPresent(key -> KNOWN.put(target,
        Component.translatable("biome." + key.identifier().getNamespace() + "." + key.identifier().getPath())));
  }

  public static Optional<Component> get(GlobalPos target) {
    return Optional.ofNullable(KNOWN.get(target));
  }
}
