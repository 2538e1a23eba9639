/*
 * Three cases run in the game. PerWorld checks that settings files written before start under
 * plain keys are still read, and that a new colour is stored under a key tied to the current
 * world. Texts checks that the mod's titles resolve after a language reload. Close checks that
 * closing the game renderer removes the waypoints the held compass tracked.
 */
package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drabenix.exothermbutlodestonebeam.client.LodestoneColors;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneVisibility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9, 10, 19 and 21: per-world keys, translations and the close hook. */
class ModPartsTest {
  @Test
  void colourIsKeptPerWorldAndPlainKeysStillCount(@TempDir Path dir) throws Exception {
    // Both files store plain keys such as "minecraft:overworld@7,64,7", the form LodestoneKey.of
    // builds, with no world prefix.
    Path config = Files.createDirectories(dir.resolve("config/exotherm"));
    Files.writeString(config.resolve("exothermbutlodestonebeam.json"),
        "{\"version\":1,\"colors\":{\"minecraft:overworld@7,64,7\":\"123456\"}}");
    Files.writeString(config.resolve("exothermbutlodestonebeam_hidden.json"),
        "{\"version\":1,\"hidden\":[\"minecraft:overworld@1,64,1\"]}");
    run("fabric", dir, PerWorld.class);
  }

  static class PerWorld implements Consumer<Runnable> {
    public void accept(Runnable step) {
      GlobalPos target = at(Level.OVERWORLD, 1, 64, 1);
      GlobalPos plain = at(Level.OVERWORLD, 7, 64, 7);
      // Set while in singleplayer, so the colour goes under the "sp:" world key from
      // LodestoneKey.ofWithWorld, yet the plain entry for 7,64,7 is still found.
      LodestoneColors.set(target, 0xFF8800);
      assertEquals(0xFF8800, LodestoneColors.get(target));
      assertEquals(0x123456, LodestoneColors.get(plain), "stored under the plain key");

      assertTrue(LodestoneVisibility.isHidden(target), "hidden under the plain key");
      // Hiding and then unhiding must drop the world-keyed entry and the plain one read from the
      // file, or the target would stay hidden.
      LodestoneVisibility.setHidden(target, true);
      LodestoneVisibility.setHidden(target, false);
      assertFalse(LodestoneVisibility.isHidden(target), "unhiding removes both forms");

      // A server gives an "mp:" key with another world prefix, so the world-keyed colour is no
      // longer found, while the plain one still applies.
      mc().joinServer(new ServerData("Other", "play.example.test"));
      assertEquals(LodestoneColors.DEFAULT_COLOR, LodestoneColors.get(target), "another world");
      assertEquals(0x123456, LodestoneColors.get(plain));
    }
  }

  @Test
  void modTextsResolveAfterTheLanguageReload(@TempDir Path dir) {
    run("fabric", dir, Texts.class);
  }

  static class Texts implements Consumer<Runnable> {
    public void accept(Runnable step) {
      assertEquals("Lodestone Beams", Component.translatable("gui.exothermbutlodestonebeam.title").getString());
      assertEquals("Done", Component.translatable("gui.done").getString());
      // The mod ships no fr_fr texts, so after the reload its title is expected to fall back to
      // English.
      mc().getLanguageManager().setSelected("fr_fr");
      mc().getLanguageManager().onResourceManagerReload(mc().getResourceManager());
      assertEquals("Lodestone Beams", Component.translatable("gui.exothermbutlodestonebeam.title").getString(), "English under a language the mod lacks");
    }
  }

  @Test
  void closingTheRendererUntracksTheWaypoints(@TempDir Path dir) {
    run("fabric", dir, Close.class);
  }

  static class Close implements Consumer<Runnable> {
    public void accept(Runnable step) {
      // One held linked compass gives one tracked waypoint after a frame; close must bring the
      // count back to zero.
      hold(linked("Home", 3, 64, 3));
      step.run();
      assertEquals(1, waypoints().size());
      mc().gameRenderer.close();
      assertEquals(0, waypoints().size());
    }
  }
}
