/*
 * Checks the five settings files kept in config/exotherm/ by writing them through the mod's
 * classes, then reading them back after a second start. The second start uses the other loader,
 * which shows that the files are shared between loaders. Other cases lay down older or broken
 * files before start, then check the values loaded in the game, the .bak copies, and which files
 * are rewritten or left alone.
 */
package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drabenix.exothermbutlodestonebeam.client.ArrivalConfig;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneColors;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneFavorites;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneUiState;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneVisibility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 24: the five settings files under config/exotherm/, their older layouts and broken files. */
class SettingsFilesTest {
  static final String COLOURS = "exothermbutlodestonebeam.json";
  static final String FAVOURITES = "exothermbutlodestonebeam_favorites.json";
  static final String HIDDEN = "exothermbutlodestonebeam_hidden.json";
  static final String UI = "exothermbutlodestonebeam_ui.json";
  static final String ARRIVAL = "exothermbutlodestonebeam_arrival.json";
  /**
   * The older colour layout is a flat map from plain key to hex, with no version or "colors"
   * wrapper, kept directly in config/.
   */
  static final String OLD_COLOURS = "{\"minecraft:overworld@1,64,1\":\"FF0000\"}";

  static GlobalPos one() {
    return at(Level.OVERWORLD, 1, 64, 1);
  }

  static Path exotherm(Path dir) throws Exception {
    return Files.createDirectories(dir.resolve("config/exotherm"));
  }

  @Test
  void settingsAreWrittenUnderConfigExothermAndReadAfterARestart(@TempDir Path dir) throws Exception {
    run("fabric", dir, Write.class);
    for (String f : new String[] {COLOURS, FAVOURITES, HIDDEN, UI, ARRIVAL}) {
      assertTrue(Files.isRegularFile(dir.resolve("config/exotherm").resolve(f)), f);
    }
    // Read back under neoforge after writing under fabric, so the same files serve both loaders.
    run("neoforge", dir, ReadBack.class);
  }

  static class Write implements Consumer<Runnable> {
    public void accept(Runnable step) {
      LodestoneColors.set(one(), 0x123456);
      LodestoneFavorites.setFavorite(one(), true);
      LodestoneVisibility.setHidden(one(), true);
      LodestoneUiState.get().sortIndex = 2;
      LodestoneUiState.get().typeIndex = 1;
      LodestoneUiState.save();
      ArrivalConfig.get().enabled = true;
      ArrivalConfig.get().title = "Here";
      // 2,000,000 is written as set; on load it is clamped to 1,000,000.
      ArrivalConfig.get().distance = 2_000_000;
      ArrivalConfig.save();
    }
  }

  static class ReadBack implements Consumer<Runnable> {
    public void accept(Runnable step) {
      assertEquals(0x123456, LodestoneColors.get(one()));
      assertTrue(LodestoneFavorites.isFavorite(one()));
      assertTrue(LodestoneVisibility.isHidden(one()));
      assertEquals(2, LodestoneUiState.get().sortIndex);
      assertEquals(1, LodestoneUiState.get().typeIndex);
      assertTrue(ArrivalConfig.get().enabled);
      assertEquals("Here", ArrivalConfig.get().title);
      assertEquals(1_000_000, ArrivalConfig.get().distance, "saved as set, clamped when read");
    }
  }

  @Test
  void olderLayoutsAndOutOfRangeValuesLoadAndLeaveABackup(@TempDir Path dir) throws Exception {
    Path ex = exotherm(dir);
    // The colour file sits in the old config/ place while the other old layouts sit in
    // config/exotherm/.
    Files.writeString(dir.resolve("config").resolve(COLOURS), OLD_COLOURS);
    Files.writeString(ex.resolve(FAVOURITES), "[\"minecraft:overworld@1,64,1\"]");
    Files.writeString(ex.resolve(HIDDEN), "[\"minecraft:overworld@2,64,2\"]");
    Files.writeString(ex.resolve(ARRIVAL), "{\"version\":0,\"enabled\":true,\"distance\":0}");
    Files.writeString(ex.resolve(UI), "{\"sortIndex\":-3,\"filterIndex\":2}");
    run("fabric", dir, OldLayouts.class);
    // After the run the old colour file is gone from config/, its exact text is kept as a .bak
    // under config/exotherm/, and setting a colour rewrites the new file in the nested layout.
    assertFalse(Files.exists(dir.resolve("config").resolve(COLOURS)), "moved out of the old place");
    assertEquals(OLD_COLOURS, Files.readString(ex.resolve(COLOURS + ".bak")));
    assertTrue(Files.readString(ex.resolve(COLOURS)).contains("\"colors\""), "rewritten nested on the next set");
    for (String f : new String[] {FAVOURITES, HIDDEN, ARRIVAL}) {
      assertTrue(Files.isRegularFile(ex.resolve(f + ".bak")), f);
    }
    assertTrue(Files.readString(ex.resolve(FAVOURITES)).contains("\"favorites\""));
    // The UI file only had a sortIndex out of range, and it gets no backup.
    assertFalse(Files.exists(ex.resolve(UI + ".bak")));
  }

  static class OldLayouts implements Consumer<Runnable> {
    public void accept(Runnable step) {
      assertEquals(0xFF0000, LodestoneColors.get(one()));
      assertTrue(LodestoneFavorites.isFavorite(one()));
      assertTrue(LodestoneVisibility.isHidden(at(Level.OVERWORLD, 2, 64, 2)));
      assertFalse(LodestoneVisibility.isHidden(one()));
      // A version 0 arrival file is read as version 1, and its distance of 0 is raised to the
      // minimum of 1.
      assertEquals(1, ArrivalConfig.get().version);
      assertTrue(ArrivalConfig.get().enabled);
      assertEquals(1, ArrivalConfig.get().distance);
      // sortIndex -3 is reset to 0, while filterIndex 2, which is in range, is kept.
      assertEquals(0, LodestoneUiState.get().sortIndex);
      assertEquals(2, LodestoneUiState.get().filterIndex);
      // These sets write the new layouts, and the entries migrated from the old files must remain.
      LodestoneColors.set(at(Level.OVERWORLD, 3, 64, 3), 0x00FF00);
      LodestoneFavorites.setFavorite(at(Level.OVERWORLD, 3, 64, 3), true);
      assertEquals(0xFF0000, LodestoneColors.get(one()), "the old entries are kept");
    }
  }

  @Test
  void brokenFilesLoadAsDefaultsAndAFileInPlaceIsNotReplacedByTheOldOne(@TempDir Path dir) throws Exception {
    Path ex = exotherm(dir);
    for (String f : new String[] {COLOURS, FAVOURITES, HIDDEN, ARRIVAL}) {
      // Truncated JSON in four files, plus a UI file with a string where a number belongs.
      Files.writeString(ex.resolve(f), "{\"broken\": ");
    }
    Files.writeString(ex.resolve(UI), "{\"sortIndex\":\"first\"}");
    // The old colour file must stay untouched, because a file already exists in config/exotherm/,
    // even a broken one.
    Files.writeString(dir.resolve("config").resolve(COLOURS), OLD_COLOURS);
    run("fabric", dir, Broken.class);
    assertEquals(OLD_COLOURS, Files.readString(dir.resolve("config").resolve(COLOURS)));
  }

  static class Broken implements Consumer<Runnable> {
    public void accept(Runnable step) {
      assertEquals(LodestoneColors.DEFAULT_COLOR, LodestoneColors.get(one()));
      assertFalse(LodestoneFavorites.isFavorite(one()));
      assertFalse(LodestoneVisibility.isHidden(one()));
      assertEquals(0, LodestoneUiState.get().sortIndex);
      assertFalse(ArrivalConfig.get().enabled);
      // Broken files give the defaults: the default colour, no favourite, not hidden, sortIndex 0,
      // arrival off, and a distance of 6.
      assertEquals(6, ArrivalConfig.get().distance);
    }
  }
}
