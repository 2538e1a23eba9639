/*
 * Each case starts the game through Scene.run with an input class whose accept sets up a scene,
 * calls step to render a frame, and then checks what the last frame submitted. beams() and
 * bounds() read the recorded pillar geometry back in world space. Pillar checks the shape, size,
 * colour and label of one held target. WhatIsDrawn goes through the cases that decide whether a
 * pillar is drawn and where.
 */
package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drabenix.exothermbutlodestonebeam.client.LodestoneVisibility;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: the pillar and label per held target, and what decides whether one is drawn. */
class BeamsTest {
  /**
   * Each geometry entry recorded by the last frame's collector is one pillar, so the list's size
   * is the number of beams drawn.
   */
  static List<SubmitNodeCollector.Geometry> beams() {
    return mc().gameRenderer.lastCollector.geometry;
  }

  /** Min and max of the pillar's world x, y, z (the collector records camera-relative vertices). */
  static double[] bounds(SubmitNodeCollector.Geometry g) {
    // The camera position is added back to each vertex so that the bounds can be compared with
    // block coordinates.
    Vec3 cam = mc().gameRenderer.lastState.cameraRenderState.pos;
    // Slots run min x, max x, min y, max y, min z, max z; the ±1e9 starting values let the first
    // vertex replace every slot.
    double[] b = {1e9, -1e9, 1e9, -1e9, 1e9, -1e9};
    for (SubmitNodeCollector.Vertex v : g.vertices()) {
      double[] w = {v.x() + cam.x, v.y() + cam.y, v.z() + cam.z};
      for (int i = 0; i < 3; i++) {
        b[2 * i] = Math.min(b[2 * i], w[i]);
        b[2 * i + 1] = Math.max(b[2 * i + 1], w[i]);
      }
    }
    return b;
  }

  @Test
  void heldCompassDrawsAClosedPillarAndALabel(@TempDir Path dir) {
    run("fabric", dir, Pillar.class);
  }

  static class Pillar implements Consumer<Runnable> {
    public void accept(Runnable step) {
      hold(linked("Home", 3, 64, 3));
      step.run();
      assertEquals(1, beams().size());
      List<SubmitNodeCollector.Vertex> vs = beams().get(0).vertices();
      // 24 vertices are six quads of four corners, one quad per box face; the loop rejects any
      // face with a repeated corner.
      assertEquals(24, vs.size());
      for (int face = 0; face < 6; face++) {
        Set<List<Float>> corners = new HashSet<>();
        for (SubmitNodeCollector.Vertex v : vs.subList(face * 4, face * 4 + 4)) corners.add(List.of(v.x(), v.y(), v.z()));
        assertEquals(4, corners.size(), "face " + face + " has four distinct corners");
      }
      double[] b = bounds(beams().get(0));
      // The lodestone at block 3 has its centre at 3.5, so the pillar is centred there in x and z,
      // spans 0.09 to each side, and is 320 tall.
      assertEquals(3.5, (b[0] + b[1]) / 2, 1e-3);
      assertEquals(3.5, (b[4] + b[5]) / 2, 1e-3);
      assertEquals(2 * 0.09, b[1] - b[0], 1e-3);
      assertEquals(320, b[3] - b[2], 1e-2);
      SubmitNodeCollector.Vertex v = vs.get(0);
      // The colour is compared as floats, for example 0x40/255 ≈ 0.251, with alpha 0.5; the label
      // is expected to carry the same 0x40D9F2.
      assertArrayEquals(new float[] {0x40 / 255F, 0xD9 / 255F, 0xF2 / 255F, 0.5F}, new float[] {v.r(), v.g(), v.b(), v.a()}, 1e-6F);
      List<SubmitNodeCollector.Text> labels = mc().gameRenderer.lastCollector.texts;
      assertEquals(1, labels.size());
      assertEquals("Home (4 blocks)", labels.get(0).text());
      assertEquals(0x40D9F2, labels.get(0).styleColor());
    }
  }

  @Test
  void onlyVisibleHeldSameDimensionTargetsAreDrawnAndFarOnesFromTheProxy(@TempDir Path dir) {
    run("fabric", dir, WhatIsDrawn.class);
  }

  static class WhatIsDrawn implements Consumer<Runnable> {
    public void accept(Runnable step) {
      ItemStack home = linked("Home", 3, 64, 3);
      hold(home);
      // Hidden by GlobalPos alone, while the same compass stays in the hand.
      LodestoneVisibility.setHidden(at(Level.OVERWORLD, 3, 64, 3), true);
      step.run();
      assertEquals(0, beams().size(), "hidden");

      // A Nether target is not drawn while the client is in the overworld.
      hold(compass("Nether", at(Level.NETHER, 3, 64, 3)));
      step.run();
      assertEquals(0, beams().size(), "other dimension");

      hold(ItemStack.EMPTY);
      // A compass in the ender chest counts only while an ender chest item is in the hand; the
      // slot is cleared afterwards so the later cases start clean.
      mc().player.getEnderChestInventory().setItem(5, linked("Chest", 8, 64, 8));
      step.run();
      assertEquals(0, beams().size(), "ender chest not held");
      hold(new ItemStack(Items.ENDER_CHEST));
      step.run();
      assertEquals(1, beams().size(), "ender chest held");
      mc().player.getEnderChestInventory().setItem(5, ItemStack.EMPTY);

      hold(bundleOf(linked("Bagged", 6, 64, 6)));
      step.run();
      assertEquals(1, beams().size(), "inside a bundle in the hand");

      // 2000 blocks out, the pillar's centre must land within 200 of the camera and be wider than
      // the base 0.18, which shows it is drawn at a nearer point and scaled up.
      hold(compass("Far", at(Level.OVERWORLD, 2000, 64, 0)));
      step.run();
      double[] b = bounds(beams().get(0));
      Vec3 centre = new Vec3((b[0] + b[1]) / 2, b[2], (b[4] + b[5]) / 2);
      double drawnAt = centre.distanceTo(mc().gameRenderer.lastState.cameraRenderState.pos);
      assertTrue(drawnAt < 200, "drawn from the proxy point, at " + drawnAt);
      assertTrue(b[1] - b[0] > 2 * 0.09 + 1e-3, "scaled up");
    }
  }
}
