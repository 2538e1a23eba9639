/*
 * Sets a Cherry Grove biome under one lodestone, carries it and a Nether compass, opens the list
 * with L, then checks each row's biome text and that typing a biome name filters the rows.
 */
package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 22: a scouted target's row shows its biome, which the search also matches. */
class BiomesTest {
  @Test
  void rowsShowTheScoutedBiomeAndSearchFindsIt(@TempDir Path dir) {
    run("fabric", dir, Rows.class);
  }

  static class Rows implements Consumer<Runnable> {
    public void accept(Runnable step) {
      // LodestoneBiomes.scout only reads targets loaded in the client's own dimension, so the
      // Nether row stays "biome unknown".
      mc().level.setBiome(new BlockPos(20, 64, 20), Biomes.CHERRY_GROVE);
      carry(linked("Grove", 20, 64, 20));
      carry(compass("Fortress", at(Level.NETHER, 100, 64, 100)));
      mc().pressKey('L');
      step.run();
      assertNotNull(mc().gameRenderer.lastGui.findText("Overworld  20, 64, 20  -  Cherry Grove"));
      assertNotNull(mc().gameRenderer.lastGui.findText("Nether  100, 64, 100  -  biome unknown"));

      // The query matches Grove by its biome text, so Fortress drops out.
      mc().type("cherry grove");
      step.run();
      assertNotNull(mc().gameRenderer.lastGui.findText("Grove (28 blocks)"));
      assertNull(mc().gameRenderer.lastGui.findText("Fortress"));
    }
  }
}
