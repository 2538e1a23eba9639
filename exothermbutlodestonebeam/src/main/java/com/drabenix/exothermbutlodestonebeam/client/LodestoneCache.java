/*
 * Memoizes the inventory scan per tick. get returns the map from LodestoneScanner.scanInventory
 * and reuses it for every later call with the same tickCount, so several callers in one tick share
 * one scan. getOrEmpty does the same for the current client player, or returns an empty map when
 * there is none.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.player.Player;

public final class LodestoneCache {
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";

  private LodestoneCache() {}

  /**
   * Starts at -1 so the first call scans. Only the tick number is compared, not which player
   * asked.
   */
  private static int lastTick = -1;
  private static Map<GlobalPos, LodestoneScanner.Found> lastScan = Map.of();

  // Scans the inventory at most once per player tick.
  public static Map<GlobalPos, LodestoneScanner.Found> get(Player player) {
    if (player == null) return Map.of();
    int tick = player.tickCount;
    if (tick == lastTick) return lastScan;
    Map<GlobalPos, LodestoneScanner.Found> scan =
        LodestoneScanner.scanInventory(player);
    lastTick = tick;
    lastScan = scan;
    return scan;
  }

  public static Map<GlobalPos, LodestoneScanner.Found> getOrEmpty() {
    LocalPlayer p = Minecraft.getInstance().player;
    if (p == null) return Map.of();
    return get(p);
  }
}
