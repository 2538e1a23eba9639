/*
 * Shows a one-time notice when the player is within the configured distance of a lodestone target
 * held in the inventory. Each tick call reads targets from LodestoneCache, measures the distance
 * to each target's block centre, and calls fire, which puts out a title, overlay or chat line plus
 * a sound. Per-target state lives in two static structures keyed by LodestoneKey.ofWithWorld
 * strings. reset wipes that state along with the last position.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LodestoneArrival {
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";

  private LodestoneArrival() {}
  /**
   * FIRED holds keys already announced and not yet re-armed; COOLDOWN holds the player tick count
   * of each key's last notice.
   */
  private static final Set<String> FIRED = new HashSet<>();
  private static final Map<String, Long> COOLDOWN = new HashMap<>();

  private static Vec3 lastPos = null;

  public static void tick(LocalPlayer player) {
    var cfg = ArrivalConfig.get();
    if (!cfg.enabled || player == null) return;

    Level level = player.level();
    if (level == null) return;

    // A large jump between ticks (teleport) re-arms every arrival.
    Vec3 here = player.position();
    if (lastPos != null && here.distanceTo(lastPos) > 8.0) {
      FIRED.clear();
    }
    lastPos = here;

    Map<GlobalPos, LodestoneScanner.Found> all = LodestoneCache.get(player);
    long now = player.tickCount;
    for (Map.Entry<GlobalPos, LodestoneScanner.Found> e : all.entrySet()) {
      GlobalPos target = e.getKey();
      if (LodestoneVisibility.isHidden(target)) continue;
      if (!target.dimension().equals(level.dimension())) continue;

      BlockPos pos = target.pos();
      Vec3 p = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
      double dist = player.position().distanceTo(p);

      String key = LodestoneKey.ofWithWorld(target, player);
      if (dist <= cfg.distance) {
        Long last = COOLDOWN.get(key);
        // Within 100 ticks of the last notice the key is marked fired without a new notice, so
        // leaving past the re-arm radius and coming back quickly stays quiet.
        if (last != null && (now - last) < 100L) {
          FIRED.add(key);
          continue;
        }
        // Set.add returns true only the first time, so a player standing inside the radius gets
        // one notice, not one per tick.
        if (FIRED.add(key)) {
          COOLDOWN.put(key, now);
          fire(player, e.getValue().sample().getHoverName(), target);
        }
      } else if (dist > cfg.distance + 6) {
        FIRED.remove(key);
      }
    }
    // Keys of targets no longer in the inventory are dropped from both structures; hidden or
    // other-dimension targets that are still held keep their state.
    Set<String> validKeys = all.keySet().stream()
        .map(t -> LodestoneKey.ofWithWorld(t, player))
        .collect(Collectors.toSet());
    FIRED.retainAll(validKeys);
    COOLDOWN.keySet().retainAll(validKeys);
  }

  private static void fire(LocalPlayer player, Component name, GlobalPos target) {
    var cfg = ArrivalConfig.get();
    Minecraft mc = Minecraft.getInstance();

    String rawName = name.getString();

    // The title is shown as written and only subtitle and overlay get the name: with name Home and
    // the default templates, the subtitle reads Home and the overlay Home reached.
    if (cfg.showTitle && mc.gui != null && mc.gui.hud != null) {
      try {
        String t = cfg.title == null ? "Reached" : cfg.title;
        String subRaw = cfg.subtitle == null ? "%s" : cfg.subtitle;
        // Each %s in the template is replaced with the name; other text, a % sign too, is shown
        // as written.
        String sub = subRaw.replace("%s", rawName);
        mc.gui.hud.setTitle(Component.literal(t));
        mc.gui.hud.setSubtitle(Component.literal(sub));
        mc.gui.hud.setTimes(cfg.fadeIn, cfg.stay, cfg.fadeOut);
      } catch (Exception ignored) {}
    }

    if (cfg.showOverlay && mc.gui != null && mc.gui.hud != null) {
      try {
        String overRaw = cfg.overlay == null ? "%s reached" : cfg.overlay;
        String over = overRaw.replace("%s", rawName);
        mc.gui.hud.setOverlayMessage(Component.literal(over), false);
      } catch (Exception ignored) {}
    }

    // With both HUD outputs turned off, a fixed chat line still reports the arrival.
    if (!cfg.showTitle && !cfg.showOverlay) {
      try { player.sendSystemMessage(Component.literal(rawName + " reached")); } catch (Exception ignored) {}
    }

    if (cfg.playSound) {
      try {
        // An id that fails to parse throws into the catch, and a parsed id with no registered
        // sound takes the else branch; both play the experience-orb pickup instead.
        Identifier id = Identifier.parse(cfg.sound);
        SoundEvent se = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
        if (se != null) player.playSound(se, cfg.volume, cfg.pitch);
        else player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch);
      } catch (Exception ex) {
        try { player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch); } catch (Exception ignored) {}
      }
    }

    try {
      LodestonebeamCore.LOGGER.info("[EXOTHERM-BUT-LODESTONEBEAM] arrival at {} {}", LodestoneKey.of(target), rawName);
    } catch (Exception ignored) {}
  }

  /**
   * Clears all per-target state and the last position, so any target in range can fire on the next
   * tick.
   */
  public static void reset() {
    FIRED.clear();
    COOLDOWN.clear();
    lastPos = null;
  }
}
