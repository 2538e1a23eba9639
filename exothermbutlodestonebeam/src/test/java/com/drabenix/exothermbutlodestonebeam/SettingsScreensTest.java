/*
 * Drives the Extras menu and its four section screens in fabric runs, giving each nested Consumer
 * the step callback that advances the scene after an action. Most tests first seed the arrival
 * JSON in the temporary game directory. The consumers click, slide and type through the shared
 * scene helpers, then check the shown text and the arrival file as read back from disk. Test
 * buttons are checked through the HUD's title, subtitle and overlay and the player's last played
 * sound, with TEST put in place of each %s.
 */
package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Frames.*;
import static com.drabenix.exothermbutlodestonebeam.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneExtrasScreen;
import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneOverlayScreen;
import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneSoundScreen;
import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneTitleScreen;
import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneTriggerScreen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player.PlayedSound;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13-17: the Extras menu and its Trigger, Sound, Title and Overlay sections. */
class SettingsScreensTest {
  static final String ARRIVAL = "exothermbutlodestonebeam_arrival.json";

  /**
   * Creates config/exotherm if needed and overwrites the file, before run starts.
   */
  static void withArrivalFile(Path dir, String json) throws Exception {
    Files.writeString(Files.createDirectories(dir.resolve("config/exotherm")).resolve(ARRIVAL), json);
  }

  /**
   * Parses configFile's text anew on each call, so a check after a click sees what the screen last
   * saved; a key absent from the file makes get return null and the chained getAs call throw.
   */
  static JsonObject arrival() {
    return JsonParser.parseString(configFile(ARRIVAL)).getAsJsonObject();
  }

  static void openSection(String name, Runnable step) {
    openList(step);
    click("Extras", step);
    click(name, step);
  }

  static Hud hud() {
    return mc().gui.hud;
  }

  /**
   * Null when nothing has played, so the equality check fails rather than throwing on an empty
   * list.
   */
  static PlayedSound lastSound() {
    List<PlayedSound> played = mc().player.playedSounds;
    return played.isEmpty() ? null : played.get(played.size() - 1);
  }

  @Test
  void extrasOpensEachSectionDoneReturnsAndTestPreviewsTheConfiguredCues(@TempDir Path dir) throws Exception {
    withArrivalFile(dir, "{\"showOverlay\":true,\"overlay\":\"At %s\",\"title\":\"Here\",\"subtitle\":\"by %s\","
        + "\"sound\":\"minecraft:block.beacon.activate\",\"volume\":0.5,\"pitch\":1.0}");
    run("fabric", dir, Extras.class);
  }

  static class Extras implements Consumer<Runnable> {
    public void accept(Runnable step) {
      openList(step);
      Screen list = mc().gui.screen();
      click("Extras", step);
      // Kept so each Done below can be checked to return this same instance.
      Screen extras = assertInstanceOf(LodestoneExtrasScreen.class, mc().gui.screen());
      List<Class<?>> sections = List.of(LodestoneTriggerScreen.class, LodestoneSoundScreen.class,
          LodestoneTitleScreen.class, LodestoneOverlayScreen.class);
      for (Class<?> section : sections) {
        // Builds the button label from the class name, e.g. LodestoneTriggerScreen becomes
        // TriggerScreen, then Trigger.
        click(section.getSimpleName().replace("Lodestone", "").replace("Screen", ""), step);
        assertInstanceOf(section, mc().gui.screen());
        click("Done", step);
        assertSame(extras, mc().gui.screen());
      }
      click("Test", step);
      // Here has no %s and shows as is, while by %s and At %s show TEST in its place.
      assertEquals(List.of("Here", "by TEST", "At TEST"), List.of(hud().title.getString(), hud().subtitle.getString(), hud().overlay.getString()));
      assertEquals(new PlayedSound(SoundEvents.BEACON_ACTIVATE, 0.5F, 1.0F), lastSound());
      click("Done", step);
      assertSame(list, mc().gui.screen());
    }
  }

  @Test
  void triggerTogglesAndTakesSlidOrTypedDistancesIntoTheArrivalFile(@TempDir Path dir) throws Exception {
    // Only the subtitle is seeded, so the other values are defaults; its bare % must survive, as
    // the TEST at 100% check below shows.
    withArrivalFile(dir, "{\"subtitle\":\"%s at 100%\"}");
    run("fabric", dir, Trigger.class);
  }

  static class Trigger implements Consumer<Runnable> {
    static int distance() {
      return arrival().get("distance").getAsInt();
    }

    public void accept(Runnable step) {
      openSection("Trigger", step);
      click("Enabled OFF", step);
      assertTrue(shows("Enabled ON") && arrival().get("enabled").getAsBoolean());
      // The slider ends give the range: position 1 saves 32 and position 0 saves 1.
      slide("Distance ", 1, step);
      assertEquals(32, distance());
      slide("Distance ", 0, step);
      assertEquals(1, distance());

      click("+", step);
      // Each erase count matches the digits then shown: 1, later 12, later 1000000.
      erase(1);
      typeIn("1a2", step);
      click("OK", step);
      assertEquals(12, distance(), "non-digits dropped");
      assertTrue(shows("Distance 12 blocks"));
      click("+", step);
      erase(2);
      // Key 257 is GLFW Enter and confirms like OK; 5000000 is saved capped at 1000000.
      mc().type("5000000");
      mc().pressKey(257);
      step.run();
      assertEquals(1000000, distance());
      assertTrue(shows("Distance 1000000 blocks"));
      click("+", step);
      erase(7);
      // 0 is below the range and is saved as 1.
      mc().type("0");
      mc().pressKey(257);
      step.run();
      assertEquals(1, distance());
      click("+", step);
      erase(1);
      mc().type("9");
      // Key 256 is GLFW Escape: the typed 9 is dropped and the Trigger screen stays open with
      // distance 1.
      mc().pressKey(256);
      step.run();
      assertInstanceOf(LodestoneTriggerScreen.class, mc().gui.screen(), "Escape closes only the box");
      assertEquals(1, distance());
      assertTrue(shows("Distance 1 blocks"));

      click("Test", step);
      // With no title or sound in the file, Test shows the default Reached title and plays the
      // experience orb at volume 0.8, pitch 1.2.
      assertEquals(List.of("Reached", "TEST at 100%"), List.of(hud().title.getString(), hud().subtitle.getString()));
      assertEquals(new PlayedSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8F, 1.2F), lastSound());
    }
  }

  @Test
  void soundPicksFromTheSearchedDropdownSetsVolumeAndPitchAndWarnsOfAnInvalidId(@TempDir Path dir) throws Exception {
    withArrivalFile(dir, "{\"sound\":\"minecraft:nope\"}");
    run("fabric", dir, Sound.class);
  }

  static class Sound implements Consumer<Runnable> {
    public void accept(Runnable step) {
      openSection("Sound", step);
      // minecraft:nope is not a known sound, so the screen warns and Test still plays the orb at
      // the default volume and pitch.
      assertTrue(shows("invalid, fallback to orb"));
      click("Test", step);
      assertEquals(new PlayedSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8F, 1.2F), lastSound());

      // Clicking the shown id lists sounds, the chime among them; typing pling leaves the chime
      // out.
      click("minecraft:nope", step);
      assertTrue(shows("minecraft:block.note_block.chime"));
      typeIn("pling", step);
      assertFalse(shows("minecraft:block.note_block.chime"));
      click("minecraft:block.note_block.pling", step);
      assertFalse(shows("invalid"));
      assertEquals("minecraft:block.note_block.pling", arrival().get("sound").getAsString());
      // Volume at its top end gives 1.5 and pitch at its bottom end 0.5; both are saved and used
      // by Test.
      slide("Volume ", 1, step);
      slide("Pitch ", 0, step);
      assertTrue(shows("Volume 1.5") && shows("Pitch 0.5"));
      assertEquals(List.of(1.5F, 0.5F), List.of(arrival().get("volume").getAsFloat(), arrival().get("pitch").getAsFloat()));
      click("Test", step);
      assertEquals(new PlayedSound(SoundEvents.NOTE_BLOCK_PLING, 1.5F, 0.5F), lastSound());

      // Turning Play sound off saves playSound false, and Test then adds nothing to the played
      // list.
      click("Play sound ON", step);
      assertFalse(arrival().get("playSound").getAsBoolean());
      int played = mc().player.playedSounds.size();
      click("Test", step);
      assertEquals(played, mc().player.playedSounds.size());
    }
  }

  @Test
  void titleTakesCappedTextsAndFadesAndTestShowsThem(@TempDir Path dir) {
    run("fabric", dir, Title.class);
  }

  static class Title implements Consumer<Runnable> {
    static final String LONG = "abcdefghij".repeat(7);

    public void accept(Runnable step) {
      openSection("Title", step);
      click("Reached", step);
      erase(7);
      typeIn(LONG, step);
      click("%s", step);
      erase(2);
      typeIn("by %s, 100% " + LONG, step);
      // LONG has 70 characters: the title keeps 32, and the 82-character subtitle, 12 characters
      // of prefix plus LONG, keeps 64.
      assertEquals(LONG.substring(0, 32), arrival().get("title").getAsString());
      assertEquals(("by %s, 100% " + LONG).substring(0, 64), arrival().get("subtitle").getAsString());
      slide("Fade in ", 1, step);
      slide("Stay ", 1, step);
      slide("Fade out ", 0, step);
      assertEquals(List.of(60, 100, 0), List.of(arrival().get("fadeIn").getAsInt(), arrival().get("stay").getAsInt(), arrival().get("fadeOut").getAsInt()));
      click("Test", step);
      assertEquals(LONG.substring(0, 32), hud().title.getString());
      // Test formats the stored 64 characters: TEST for %s adds 2, giving 66, and the lone % in
      // 100% stays.
      assertEquals(("by TEST, 100% " + LONG).substring(0, 66), hud().subtitle.getString());
      assertEquals(List.of(60, 100, 0), List.of(hud().fadeIn, hud().stay, hud().fadeOut));

      click("Show title ON", step);
      assertFalse(shows(LONG.substring(0, 32)), "the boxes hide while off");
      // Clearing the title first lets the null check show that Test with the title off sets none.
      hud().title = null;
      click("Test", step);
      assertNull(hud().title);
    }
  }

  @Test
  void overlayTogglesTakesItsTextAndTestShowsIt(@TempDir Path dir) {
    run("fabric", dir, Overlay.class);
  }

  static class Overlay implements Consumer<Runnable> {
    public void accept(Runnable step) {
      openSection("Overlay", step);
      // No file is seeded, so Show overlay starts off and the box holding the default %s reached
      // stays hidden.
      assertFalse(shows("%s reached"), "the box hides while off");
      click("Show overlay OFF", step);
      assertTrue(arrival().get("showOverlay").getAsBoolean());
      click("%s reached", step);
      // 10 is the length of %s reached.
      erase(10);
      typeIn("Now at %s", step);
      assertEquals("Now at %s", arrival().get("overlay").getAsString());
      click("Test", step);
      assertEquals("Now at TEST", hud().overlay.getString());
      assertEquals("Reached", hud().title.getString());
    }
  }
}
