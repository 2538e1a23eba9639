/*
 * Mirrors a collection of scanned lodestone targets as locator-bar waypoints in the client's
 * waypoint manager. TRACKED_IDS and TRACKED_COLORS are both keyed by the world-qualified lodestone
 * key and remember what was sent. With that record, each update call only untracks stale targets,
 * tracks new ones and re-sends those whose color changed, showing at most 30 targets. The clearAll
 * methods untrack everything recorded and empty both maps.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.waypoints.ClientWaypointManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.util.ARGB;
import net.minecraft.world.waypoints.TrackedWaypoint;
import net.minecraft.world.waypoints.Waypoint;
import net.minecraft.world.waypoints.WaypointStyleAssets;

public final class LodestoneWaypoints {
  // creates client-side locator bar waypoints for the active lodestones.
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";

  private LodestoneWaypoints() {
  }

  /**
   * A key is added only after trackWaypoint succeeds, so a failed track is tried again on the next
   * update.
   */
  private static final Map<String, UUID> TRACKED_IDS = new HashMap<>();
  private static final Map<String, Integer> TRACKED_COLORS = new HashMap<>();

  /**
   * Returns null when there is no player or the connection lookup throws, and callers treat null
   * as nothing to update.
   */
  private static ClientWaypointManager getManager(LocalPlayer player) {
    if (player == null)
      return null;
    try {
      return player.connection.getWaypointManager();
    } catch (Exception ignored) {
    }
    return null;
  }

  public static void update(Collection<LodestoneScanner.Found> active, LocalPlayer player) {
    ClientWaypointManager manager = getManager(player);
    // Without a manager nothing can be untracked, so the records are simply dropped.
    if (manager == null) {
      TRACKED_IDS.clear();
      TRACKED_COLORS.clear();
      return;
    }

    Set<String> activeKeys = new HashSet<>();
    // Only the first 30 targets in the collection's iteration order count as active, so any
    // tracked target beyond that cap is untracked below.
    for (LodestoneScanner.Found f : active.stream().limit(30).toList()) {
      activeKeys.add(LodestoneKey.ofWithWorld(f.target(), player));
    }

    Set<String> toRemove = new HashSet<>();
    for (String key : TRACKED_IDS.keySet()) {
      if (!activeKeys.contains(key)) {
        toRemove.add(key);
      }
    }
    for (String key : toRemove) {
      UUID id = TRACKED_IDS.remove(key);
      TRACKED_COLORS.remove(key);
      try {
        manager.untrackWaypoint(TrackedWaypoint.empty(id));
      } catch (Exception e) {
        LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not untrack locator {}", key, e);
      }
    }

    // With 35 targets, for example, this warns on every call and trims the collection to the same
    // first 30 used for activeKeys above.
    if (active.size() > 30) {
      LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] too many lodestone waypoints {}, showing first 30",
          active.size());
      active = active.stream().limit(30).toList();
      activeKeys = new HashSet<>();
      for (LodestoneScanner.Found f : active) {
        activeKeys.add(LodestoneKey.ofWithWorld(f.target(), player));
      }
    }

    for (LodestoneScanner.Found found : active) {
      GlobalPos target = found.target();
      String key = LodestoneKey.ofWithWorld(target, player);
      int rgb = LodestonebeamCore.displayColor(target, found.sample());
      // Alpha is set to 255, so the icon is fully opaque.
      int argb = ARGB.color(255, rgb);

      UUID id = TRACKED_IDS.get(key);
      Integer prev = TRACKED_COLORS.get(key);
      if (id == null) {
        // A name-based UUID derived from the key, so the same lodestone gets the same id each time
        // it is tracked.
        id = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
        Waypoint.Icon icon = new Waypoint.Icon();
        icon.style = WaypointStyleAssets.DEFAULT;
        icon.color = Optional.of(argb);
        BlockPos pos = target.pos();
        TrackedWaypoint wp = TrackedWaypoint.setPosition(id, icon, pos);
        try {
          manager.trackWaypoint(wp);
          TRACKED_IDS.put(key, id);
          TRACKED_COLORS.put(key, argb);
        } catch (Exception e) {
          LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not track locator {}", key, e);
        }
        continue;
      }

      // An unchanged color means the waypoint already sent is still current.
      if (prev != null && prev == argb)
        continue;
      Waypoint.Icon icon = new Waypoint.Icon();
      icon.style = WaypointStyleAssets.DEFAULT;
      icon.color = Optional.of(argb);
      BlockPos pos = target.pos();
      TrackedWaypoint wp = TrackedWaypoint.setPosition(id, icon, pos);
      try {
        // A color change is sent by untracking and re-tracking the same id with a new icon.
        manager.untrackWaypoint(TrackedWaypoint.empty(id));
        manager.trackWaypoint(wp);
        TRACKED_COLORS.put(key, argb);
      } catch (Exception e) {
        LodestonebeamCore.LOGGER.warn("[EXOTHERM-BUT-LODESTONEBEAM] could not update locator {}", key, e);
      }
    }
  }

  /**
   * Uses the current client player. Without one the records are dropped, since there is no manager
   * to untrack from.
   */
  public static void update(Collection<LodestoneScanner.Found> active) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.player instanceof LocalPlayer lp) {
      update(active, lp);
    } else {
      TRACKED_IDS.clear();
      TRACKED_COLORS.clear();
    }
  }

  /**
   * Untracking errors are ignored, and both maps are cleared even when no manager is available.
   */
  public static void clearAll() {
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer lp = mc.player instanceof LocalPlayer p ? p : null;
    ClientWaypointManager manager = getManager(lp);
    if (manager != null) {
      for (UUID id : TRACKED_IDS.values()) {
        try {
          manager.untrackWaypoint(TrackedWaypoint.empty(id));
        } catch (Exception ignored) {
        }
      }
    }
    TRACKED_IDS.clear();
    TRACKED_COLORS.clear();
  }

  /**
   * Same as the no-argument clearAll, but against the given player's manager.
   */
  public static void clearAll(LocalPlayer player) {
    ClientWaypointManager manager = getManager(player);
    if (manager != null) {
      for (UUID id : TRACKED_IDS.values()) {
        try {
          manager.untrackWaypoint(TrackedWaypoint.empty(id));
        } catch (Exception ignored) {
        }
      }
    }
    TRACKED_IDS.clear();
    TRACKED_COLORS.clear();
  }
}
