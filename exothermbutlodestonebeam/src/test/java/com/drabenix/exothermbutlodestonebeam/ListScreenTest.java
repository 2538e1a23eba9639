/*
 * Each test runs an input class in the game, sometimes twice over the same directory so that a
 * second run sees what the first one saved. The helpers carry compasses in the inventory, the off
 * hand and the ender chest, then open the list with the key. The Frames finders locate rows and
 * controls in the recorded frame, click them, and compare the row names, colours, the player's
 * position, sounds and sent commands. Cases cover search and cycling filters, favourite and hide
 * toggles, colour picking, teleport and spawn actions, the row cap, the dark-colour warning and
 * scrolling.
 */
package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Frames.*;
import static com.drabenix.exothermbutlodestonebeam.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8-12: the list screen's rows, search and choices, star and eye, colour, teleport, status and scroll. */
class ListScreenTest {
  /**
   * The expected distances match the block centres measured from the player's start at 0.5, 64,
   * 0.5: Home is 3 and 3 away, about 4.24, shown as 4.
   */
  static final String HOME = "Home (4 blocks)", MINE = "Mine (22 blocks)", ATTIC = "Attic (28 blocks)";

  /**
   * Five targets in five places: two in the inventory, a recovery compass that points at the last
   * death location, one in the off hand, and a Nether one in the ender chest, which is listed
   * without holding the chest.
   */
  static void carryFive() {
    carry(linked("Home", 3, 64, 3));
    carry(linked("Attic", 20, 64, 20));
    mc().player.setLastDeathLocation(Optional.of(at(Level.OVERWORLD, 40, 64, 0)));
    carry(new ItemStack(Items.RECOVERY_COMPASS));
    mc().player.setItemInHand(InteractionHand.OFF_HAND, linked("Mine", 10, 64, -20));
    mc().player.getEnderChestInventory().setItem(3, compass("Fort", at(Level.NETHER, 100, 70, 100)));
  }

  /**
   * The query is erased by its own length afterwards, so the next search starts from an empty box.
   */
  static void search(String query, Runnable step, String... expected) {
    typeIn(query, step);
    assertEquals(List.of(expected), rows(), query);
    erase(query.length());
  }

  /**
   * Rebuilds packed RGB from the first vertex of the first pillar by rounding each float channel
   * times 255, for example 1.0, 0.533, 0.0 gives 0xFF8800.
   */
  static int beamRgb() {
    SubmitNodeCollector.Vertex v = mc().gameRenderer.lastCollector.geometry.get(0).vertices().get(0);
    return Math.round(v.r() * 255) << 16 | Math.round(v.g() * 255) << 8 | Math.round(v.b() * 255);
  }

  @Test
  void listShowsCarriedCompassesSearchesFiltersSortsAndKeepsTheChoices(@TempDir Path dir) {
    run("fabric", dir, Rows.class);
    run("fabric", dir, RowsAfterRestart.class);
  }

  static class Rows implements Consumer<Runnable> {
    public void accept(Runnable step) {
      openList(step);
      assertTrue(shows("No linked compasses carried"));
      // Key 256 is pressed before the carried items change, and openList then checks that the list
      // screen is showing again.
      mc().pressKey(256);
      carryFive();
      openList(step);
      // Fort is in another dimension, so its row carries no distance.
      assertEquals(List.of(HOME, MINE, ATTIC, "Recovery Compass (40 blocks)", "Fort"), rows());
      assertTrue(shows("Overworld  3, 64, 3  -  Plains"));
      assertTrue(shows("Nether  100, 70, 100  -  biome unknown"));
      search("home", step, HOME);
      search("nether", step, "Fort");
      // Coordinates are searchable too: "10 64" matches only Mine at 10, 64, -20.
      search("10 64", step, MINE);
      typeIn("zzz", step);
      assertTrue(rows().isEmpty() && shows("Nothing matches"));
      erase(3);

      // Each button shows the current value and moves to the next one when clicked: Type goes
      // Both, Lodestone, Recovery, Both; Dimension goes All, Overworld, Nether, End, All; Sort
      // goes Nearest, Farthest, Name.
      click("Type: Both", step);
      assertEquals(List.of(HOME, MINE, ATTIC, "Fort"), rows());
      click("Type: Lodestone", step);
      assertEquals(List.of("Recovery Compass (40 blocks)"), rows());
      click("Dimension: All", step);
      click("Dimension: Overworld", step);
      // Recovery and Overworld together match nothing, because the recovery target lies at the
      // Nether? No: the Dimension button is on Nether after these two clicks, and the recovery
      // target is in the overworld.
      assertEquals(List.of(), rows());
      assertTrue(shows("Nothing matches"));
      click("Type: Recovery", step);
      assertEquals(List.of("Fort"), rows());
      click("Dimension: Nether", step);
      click("Dimension: End", step);
      click("Dimension: All", step);
      click("Type: Both", step);
      assertEquals(List.of(HOME, MINE, ATTIC), rows());
      // The default order is nearest first (4, 22, 28), so this click gives farthest first and the
      // next gives names A to Z.
      click("Sort: Nearest", step);
      assertEquals(List.of(ATTIC, MINE, HOME), rows());
      click("Sort: Farthest", step);
      assertEquals(List.of(ATTIC, HOME, MINE), rows());
      String ui = configFile("exothermbutlodestonebeam_ui.json");
      // The end state is Dimension Overworld, Type Lodestone and Sort Name, stored as indexes 1, 1
      // and 2 in the order each button cycles.
      assertTrue(ui.contains("\"sortIndex\": 2") && ui.contains("\"filterIndex\": 1") && ui.contains("\"typeIndex\": 1"), ui);
    }
  }

  static class RowsAfterRestart implements Consumer<Runnable> {
    public void accept(Runnable step) {
      carryFive();
      openList(step);
      // The restored filters drop Fort by dimension and the recovery compass by type, and sort by
      // name.
      assertTrue(shows("Dimension: Overworld") && shows("Type: Lodestone") && shows("Sort: Name"));
      assertEquals(List.of(ATTIC, HOME, MINE), rows());
    }
  }

  @Test
  void starPutsARowFirstAndEyeHidesItsBeamBothKeptOverARestart(@TempDir Path dir) {
    run("fabric", dir, StarAndEye.class);
    run("fabric", dir, StarAndEyeAfterRestart.class);
  }

  /**
   * Near is held, so it is the single pillar drawn; Far is only carried.
   */
  static void nearAndFar(Runnable step) {
    hold(linked("Near", 3, 64, 3));
    carry(linked("Far", 30, 64, 0));
    openList(step);
  }

  static class StarAndEye implements Consumer<Runnable> {
    public void accept(Runnable step) {
      nearAndFar(step);
      assertEquals(List.of("Near (4 blocks)", "Far (30 blocks)"), rows());
      assertEquals(1, mc().gameRenderer.lastCollector.geometry.size());
      // "o " is the eye control; once hidden, the row's label becomes "x " after the restart.
      click(onRow("Near", is("o ")), step);
      assertEquals(List.of("Far (30 blocks)", "Near (4 blocks)"), rows(), "hidden rows go last");
      assertEquals(0, mc().gameRenderer.lastCollector.geometry.size());
      assertEquals(0xFF777777, text("Near").color());
      assertTrue(shows("[hidden] Overworld  3, 64, 3"));
      click(onRow("Near", is("\u2606 ")), step);
      assertEquals(List.of("Near (4 blocks)", "Far (30 blocks)"), rows(), "a favourite goes first, even hidden");
    }
  }

  static class StarAndEyeAfterRestart implements Consumer<Runnable> {
    public void accept(Runnable step) {
      nearAndFar(step);
      assertEquals(List.of("Near (4 blocks)", "Far (30 blocks)"), rows());
      onRow("Near", is("\u2605 "));
      onRow("Near", is("x "));
      assertEquals(0, mc().gameRenderer.lastCollector.geometry.size());
    }
  }

  @Test
  void paletteAndHexBoxSetTheBeamAndRowColour(@TempDir Path dir) {
    run("fabric", dir, Colour.class);
  }

  static class Colour implements Consumer<Runnable> {
    public void accept(Runnable step) {
      hold(linked("Home", 3, 64, 3));
      openList(step);
      // The first click hits the row's current colour swatch, the second a palette swatch.
      click(onRow("Home", fill(0x40D9F2)), step);
      click(onRow("Home", fill(0xFF5555)), step);
      assertEquals(0xFF5555, beamRgb());
      assertEquals(0xFF5555, mc().gameRenderer.lastCollector.texts.get(0).styleColor());
      onRow("Home", fill(0xFF5555));
      // Colours are saved as six upper-case hex digits without "#".
      assertTrue(configFile("exothermbutlodestonebeam.json").contains("\"FF5555\""));

      click(onRow("Home", is("#FF5555")), step);
      // Six backspaces empty the box of "FF5555".
      erase(6);
      // Three digits expand per digit: f, 8, 0 gives FF, 88, 00.
      typeIn("f80", step);
      assertEquals(0xFF8800, beamRgb());
      assertTrue(configFile("exothermbutlodestonebeam.json").contains("\"FF8800\""));
      erase(3);
      // Only six digits are kept, so the seventh is dropped and 123456 applies.
      typeIn("1234567", step);
      assertTrue(shows("123456") && !shows("1234567"));
      assertEquals(0x123456, beamRgb());
    }
  }

  @Test
  void pearlAndLodestoneTeleportAndSetSpawnOnlyWithCheats(@TempDir Path dir) {
    run("fabric", dir, Teleport.class);
  }

  static class Teleport implements Consumer<Runnable> {
    public void accept(Runnable step) {
      carry(linked("Home", 20, 64, 20));
      carry(compass("Fort", at(Level.NETHER, -100, 70, 100)));
      ServerPlayer sp = mc().getSingleplayerServer().getPlayerList().getPlayer(mc().player.getUUID());
      openList(step);
      // Without cheats neither control acts: the position stays at the start, no spawn is set, no
      // sound plays and no command is sent, and a tooltip explains why.
      click(onRow("Home", is("Ender Pearl")), step);
      click(onRow("Home", is("Lodestone")), step);
      assertEquals(List.of(0.5, 64.0, 0.5), List.of(mc().player.position().x, mc().player.position().y, mc().player.position().z));
      assertNull(sp.getRespawnConfig());
      assertEquals("Cheats off, cannot set spawn", mc().gameRenderer.lastGui.tooltip().text());
      assertTrue(mc().player.playedSounds.isEmpty() && mc().player.connection.sentCommands.isEmpty());

      mc().getSingleplayerServer().getWorldData().allowCommands = true;
      click(onRow("Home", is("Lodestone")), step);
      // The spawn is set one block above the lodestone at y 64.
      assertEquals(at(Level.OVERWORLD, 20, 65, 20), sp.getRespawnConfig().respawnData().globalPos());
      click(onRow("Home", is("Ender Pearl")), step);
      // The pearl lands on the block centre one above the lodestone.
      assertEquals(List.of(20.5, 65.0, 20.5), List.of(mc().player.position().x, mc().player.position().y, mc().player.position().z));
      assertEquals(List.of(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundEvents.ENDER_PEARL_THROW),
          mc().player.playedSounds.stream().map(Player.PlayedSound::sound).toList());
      assertTrue(mc().player.connection.sentCommands.isEmpty());

      // After leaving the integrated server and setting creative, both actions go out as chat
      // commands; the Nether spawn uses "execute in" with y + 1 = 71.
      mc().joinServer(null);
      mc().player.creative = true;
      click(onRow("Home", is("Ender Pearl")), step);
      click(onRow("Fort", is("Lodestone")), step);
      assertEquals(List.of("tp @s 20.5 65.0 20.5", "execute in minecraft:the_nether run spawnpoint @s -100 71 100"),
          mc().player.connection.sentCommands);
    }
  }

  @Test
  void capAndDarkWarningShowAndWheelAndScrollbarMoveTheList(@TempDir Path dir) {
    run("fabric", dir, StatusAndScroll.class);
  }

  static class StatusAndScroll implements Consumer<Runnable> {
    public void accept(Runnable step) {
      // 31 targets named C00 to C30 at x = 2 to 32, one more than the 30 rows shown.
      for (int i = 0; i < 31; i++) carry(linked(String.format("C%02d", i), 2 + i, 64, 0));
      openList(step);
      assertEquals(0xFFFFAA00, text("Too many waypoints, showing first 30").color());
      click(onRow("C00", fill(0x40D9F2)), step);
      // The first pick, 0x5555FF, does not raise the warning; the second, 0x555555, does, and the
      // orange cap text turns red with the dark notice appended.
      click(onRow("C00", fill(0x5555FF)), step);
      assertFalse(shows("Dark colours"), "0x5555FF is not dark");
      click(onRow("C00", fill(0x5555FF)), step);
      click(onRow("C00", fill(0x555555)), step);
      Drawn warning = text("Too many waypoints, showing first 30 - Dark colours are hard to see");
      assertEquals(0xFFFF5555, warning.color());
      mc().moveMouse(warning.x() + warning.w() / 2.0, warning.y() + 4);
      step.run();
      assertEquals("A very dark beam blends into the night sky; pick a brighter colour.", mc().gameRenderer.lastGui.tooltip().text());
      // Hiding C00 clears the warning and sends its row last.
      click(onRow("C00", is("o ")), step);
      assertFalse(shows("Dark colours"), "a hidden beam does not count");

      int y = text("C03").y();
      mc().scroll(text("C03").x(), y, -1);
      step.run();
      assertTrue(text("C03").y() < y, "the wheel scrolls");
      // Fills as wide as the scrollbar, in drawing order: the track first, then the thumb.
      List<Drawn> bar = drawn().stream().filter(d -> d.kind().equals("fill") && d.w() == ObjectSelectionList.SCROLLBAR_WIDTH).toList();
      Drawn track = bar.get(0), thumb = bar.get(1);
      // Drags the thumb to the bottom of the track; the last visible row is then C30, and the
      // hidden C00, now 31st, falls beyond the cap.
      mc().drag(thumb.x() + 3, thumb.y() + thumb.h() / 2.0, thumb.x() + 3, track.y() + track.h() - 1);
      step.run();
      assertEquals("C30 (32 blocks)", rows().get(rows().size() - 1));
      assertFalse(shows("C00"), "30 rows at most, the hidden one past them");
    }
  }
}
