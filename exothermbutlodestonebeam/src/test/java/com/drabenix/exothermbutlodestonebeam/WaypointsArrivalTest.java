/*
 * Checks locator waypoints for held compass targets, the recovery compass's death marker and the
 * arrival cues, each as a run driving a nested Consumer with the step callback. Waypoint tests
 * read the scene's waypoint list after a step and find entries by block x and z. Arrival tests
 * carry a compass to a target at x 20 and move the player along x, counting nudges as played
 * sounds. Config is seeded as JSON under config/exotherm before a run, or changed through
 * ArrivalConfig's live object during it.
 */
package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drabenix.exothermbutlodestonebeam.client.ArrivalConfig;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneColors;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneVisibility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.GlobalPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.waypoints.TrackedWaypoint;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6, 7 and 23: locator waypoints, the arrival nudge and the recovery compass. */
class WaypointsArrivalTest {
  /**
   * Null when no waypoint sits at that x and z, which the untracked checks rely on; with
   * duplicates the first in list order wins.
   */
  static TrackedWaypoint waypointAt(int x, int z) {
    return waypoints().stream().filter(w -> w.position().getX() == x && w.position().getZ() == z).findFirst().orElse(null);
  }

  /**
   * Throws when the icon has no colour, so a missing colour fails the test.
   */
  static int colour(TrackedWaypoint w) {
    return w.icon().color.orElseThrow();
  }

  static void offhand(ItemStack stack) {
    mc().player.setItemInHand(InteractionHand.OFF_HAND, stack);
  }

  static void config(Path dir, String file, String json) throws Exception {
    Files.writeString(Files.createDirectories(dir.resolve("config/exotherm")).resolve(file), json);
  }

  @Test
  void heldTargetsGetWaypointsInTheirColours(@TempDir Path dir) {
    run("fabric", dir, TwoWaypoints.class);
  }

  static class TwoWaypoints implements Consumer<Runnable> {
    public void accept(Runnable step) {
      GlobalPos a = at(Level.OVERWORLD, 5, 64, 5);
      hold(linked("A", 5, 64, 5));
      offhand(linked("B", -5, 64, 5));
      LodestoneColors.set(at(Level.OVERWORLD, -5, 64, 5), 0xFF8800);
      step.run();
      assertEquals(2, waypoints().size());
      // An uncoloured target gets 0xFF40D9F2; the picked 0xFF8800 comes back with alpha FF added.
      assertEquals(0xFF40D9F2, colour(waypointAt(5, 5)));
      assertEquals(0xFFFF8800, colour(waypointAt(-5, 5)));
      TrackedWaypoint b = waypointAt(-5, 5);

      LodestoneColors.set(a, 0x00FF00);
      step.run();
      assertEquals(2, waypoints().size());
      assertEquals(0xFF00FF00, colour(waypointAt(5, 5)));
      // Recolouring A must not rebuild B's waypoint, checked by identity.
      assertSame(b, waypointAt(-5, 5), "the other waypoint is left alone");

      offhand(ItemStack.EMPTY);
      step.run();
      assertNull(waypointAt(-5, 5), "dropped compass untracked");
      assertEquals(1, waypoints().size());

      // Hiding the last target removes its waypoint too.
      LodestoneVisibility.setHidden(a, true);
      step.run();
      assertEquals(0, waypoints().size());
    }
  }

  @Test
  void atMostThirtyWaypointsEvenWhenTheOrderShifts(@TempDir Path dir) {
    run("fabric", dir, Cap.class);
  }

  static class Cap implements Consumer<Runnable> {
    public void accept(Runnable step) {
      // 35 targets in one offhand bundle, 20 blocks apart from x 1000 to 1680.
      offhand(bundleOf(IntStream.range(0, 35)
          .mapToObj(i -> compass("T" + i, at(Level.OVERWORLD, 1000 + 20 * i, 64, 0))).toArray(ItemStack[]::new)));
      step.run();
      assertEquals(30, waypoints().size());
      // Index 29, at x 1580, is kept, so the 30 come from the start of the bundle's order.
      assertNotNull(waypointAt(1000 + 20 * 29, 0));
      hold(linked("First", 3, 64, 3));
      step.run();
      // A new main-hand target is tracked ahead of the bundle's while the total stays 30.
      assertNotNull(waypointAt(3, 3), "the main hand comes first");
      assertEquals(30, waypoints().size());
    }
  }

  @Test
  void recoveryCompassMarksTheDeathPlaceInRed(@TempDir Path dir) throws Exception {
    // Stores an entry for 10,64,10 that cannot be read as a colour, used once the death place
    // moves there.
    config(dir, "exothermbutlodestonebeam.json", "{\"version\":1,\"colors\":{\"minecraft:overworld@10,64,10\":\"zzzzzz\"}}");
    run("neoforge", dir, Recovery.class);
  }

  static class Recovery implements Consumer<Runnable> {
    /**
     * Colour of the first collected label, without alpha, unlike waypoint colours.
     */
    static int labelColour() {
      return mc().gameRenderer.lastCollector.texts.get(0).styleColor();
    }

    public void accept(Runnable step) {
      hold(new ItemStack(Items.RECOVERY_COMPASS));
      step.run();
      // With no death location the recovery compass draws nothing.
      assertEquals(0, mc().gameRenderer.lastCollector.geometry.size(), "no death place");
      assertEquals(0, waypoints().size());

      mc().player.setLastDeathLocation(Optional.of(at(Level.OVERWORLD, 12, 64, 12)));
      step.run();
      assertEquals(1, mc().gameRenderer.lastCollector.geometry.size());
      // Death places show red: 0xFF5555 on the label and with alpha FF on the waypoint.
      assertEquals(0xFF5555, labelColour());
      assertEquals(0xFFFF5555, colour(waypointAt(12, 12)));

      GlobalPos death = at(Level.OVERWORLD, 10, 64, 10);
      mc().player.setLastDeathLocation(Optional.of(death));
      step.run();
      assertEquals(0xFF5555, labelColour(), "also over an unreadable stored colour");

      LodestoneColors.set(death, 0x00FF00);
      step.run();
      // A colour picked for the death place replaces the red.
      assertEquals(0x00FF00, labelColour(), "a picked colour wins");

      mc().player.setLastDeathLocation(Optional.empty());
      step.run();
      assertEquals(0, mc().gameRenderer.lastCollector.geometry.size());
      assertEquals(0, waypoints().size());
    }
  }

  // Arrival: the target's centre is (20.5, 64.5, 0.5) and the player walks along x at y 64, z 0.5,
  // so distance 6 is first reached at x 15.5 and distance + 6 is first passed at x 8.5.
  static int nudges() {
    return mc().player.playedSounds.size();
  }

  /**
   * Moves at most one block per tick and ticks after each move, so the arrival check sees a walk
   * rather than a jump; the last move covers the remainder.
   */
  static void walkTo(Runnable step, double x) {
    double px = mc().player.position().x;
    while (px != x) {
      px += Math.max(-1, Math.min(1, x - px));
      mc().player.setPos(px, 64, 0.5);
      step.run();
    }
  }

  /**
   * One move and one tick, so any distance is crossed between two checks.
   */
  static void teleportTo(Runnable step, double x) {
    mc().player.setPos(x, 64, 0.5);
    step.run();
  }

  static void waitTicks(Runnable step, int n) {
    for (int i = 0; i < n; i++) step.run();
  }

  @Test
  void walkingUpToACarriedTargetNudgesOnce(@TempDir Path dir) throws Exception {
    config(dir, "exothermbutlodestonebeam_arrival.json", "{\"enabled\":true,\"distance\":6,\"showOverlay\":true,"
        + "\"subtitle\":\"to %s\",\"sound\":\"minecraft:block.note_block.chime\",\"volume\":0.5,\"pitch\":1.5}");
    run("fabric", dir, WalkUp.class);
  }

  static class WalkUp implements Consumer<Runnable> {
    public void accept(Runnable step) {
      carry(linked("Home", 20, 64, 0));
      walkTo(step, 14.5);
      assertEquals(0, nudges());
      assertNull(mc().gui.hud.title);
      walkTo(step, 15.5);
      assertEquals("Reached", mc().gui.hud.title.getString());
      assertEquals("to Home", mc().gui.hud.subtitle.getString());
      assertEquals("Home reached", mc().gui.hud.overlay.getString());
      assertEquals(new Player.PlayedSound(SoundEvents.NOTE_BLOCK_CHIME, 0.5F, 1.5F), mc().player.playedSounds.get(0));
      assertEquals(0, mc().player.systemMessages.size(), "no chat line while title or overlay is on");
      walkTo(step, 20.5);
      // 100 ticks standing at the centre add no nudge.
      waitTicks(step, 100);
      assertEquals(1, nudges());
    }
  }

  @Test
  void reArmsPastDistancePlusSixOrByATeleportButNotWithinTheCooldown(@TempDir Path dir) throws Exception {
    config(dir, "exothermbutlodestonebeam_arrival.json", "{\"enabled\":true,\"distance\":6}");
    run("fabric", dir, ReArm.class);
  }

  static class ReArm implements Consumer<Runnable> {
    public void accept(Runnable step) {
      carry(linked("Home", 20, 64, 0));
      // The first walk in nudges; going back to 9.5, 11 blocks out, stays inside distance plus 6,
      // so returning does not re-arm.
      walkTo(step, 19.5);
      assertEquals(1, nudges());
      walkTo(step, 9.5);
      waitTicks(step, 100);
      walkTo(step, 19.5);
      assertEquals(1, nudges(), "not past distance + 6");

      walkTo(step, 9.5);
      // A teleport in re-arms without leaving the range; a second one right after is held by the
      // cooldown.
      teleportTo(step, 19.5);
      assertEquals(2, nudges(), "a teleport re-arms");
      walkTo(step, 9.5);
      teleportTo(step, 19.5);
      assertEquals(2, nudges(), "within the cooldown");

      walkTo(step, 8.5);
      waitTicks(step, 100);
      walkTo(step, 19.5);
      assertEquals(3, nudges(), "past distance + 6");
      assertEquals(0, mc().player.systemMessages.size(), "no chat line while the title is on");
    }
  }

  @Test
  void nothingWhileDisabledAndAChatLineWhenTitleAndOverlayAreOff(@TempDir Path dir) {
    run("fabric", dir, Cues.class);
  }

  static class Cues implements Consumer<Runnable> {
    public void accept(Runnable step) {
      carry(linked("Home", 20, 64, 0));
      walkTo(step, 19.5);
      assertEquals(0, nudges(), "Enabled is off by default");
      assertNull(mc().gui.hud.title);
      assertEquals(0, mc().player.systemMessages.size());

      // Changes go to the live object from ArrivalConfig.get and take effect on the next step.
      ArrivalConfig.Data cfg = ArrivalConfig.get();
      cfg.enabled = true;
      cfg.showTitle = false;
      cfg.sound = "minecraft:no.such.sound";
      // The player already stands inside the range, so the first step after enabling nudges
      // without moving.
      step.run();
      assertNull(mc().gui.hud.title);
      assertNull(mc().gui.hud.overlay);
      // With title off and overlay off by default the cue goes to chat, and the unknown sound
      // falls back to the orb.
      assertEquals("Home reached", mc().player.systemMessages.get(0).getString());
      assertEquals(SoundEvents.EXPERIENCE_ORB_PICKUP, mc().player.playedSounds.get(0).sound());

      cfg.showOverlay = true;
      cfg.overlay = "At %s, 100%!";
      // Teleporting out to 500.5 and waiting re-arms it for the overlay check.
      teleportTo(step, 500.5);
      waitTicks(step, 100);
      teleportTo(step, 19.5);
      assertEquals("At Home, 100%!", mc().gui.hud.overlay.getString());
      assertEquals(1, mc().player.systemMessages.size(), "no chat line while the overlay is on");
    }
  }
}
