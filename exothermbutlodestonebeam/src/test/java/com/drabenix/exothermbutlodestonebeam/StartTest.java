/*
 * Checks the start on both loaders, the key binding, the config buttons and the bundle guard, each
 * as a run that calls a nested Consumer with the step callback. Key checks find the binding by
 * name in the options' key list, so a missing or a doubled key fails the size checks. Output
 * checks search the text that run returns.
 */
package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneBeamScreen;
import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneExtrasScreen;
import com.terraformersmc.modmenu.ModMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-4, 18 and 20: the two starts, the key, the config buttons and the bundle guard. */
class StartTest {
  private static final String KEY = "key.exothermbutlodestonebeam.openlist";

  static List<KeyMapping> ourKeys() {
    return Arrays.stream(mc().options.keyMappings).filter(k -> k.getName().equals(KEY)).toList();
  }

  @Test
  void fabricStartAddsTheKeyOnceAndLogs(@TempDir Path dir) {
    String out = run("fabric", dir, FabricKey.class);
    assertTrue(out.contains("[EXOTHERM-BUT-LODESTONEBEAM] loaded, holding a linked compass draws its beam"), out);
  }

  static class FabricKey implements Consumer<Runnable> {
    public void accept(Runnable step) {
      step.run();
      assertEquals(1, ourKeys().size());
      KeyMapping key = ourKeys().get(0);
      // Default binding is L, in the exotherm:main category.
      assertEquals('L', key.getKey().value());
      assertEquals(Identifier.fromNamespaceAndPath("exotherm", "main"), key.getCategory().id());
      // A second load of the options does not add the key again.
      mc().options.load();
      assertEquals(1, ourKeys().size());
    }
  }

  @Test
  void neoForgeStartRegistersTheKeyAndReachesTheCore(@TempDir Path dir) {
    String out = run("neoforge", dir, NeoForgeStart.class);
    // On NeoForge a line ending in the bare loaded tag is expected as well as the core's longer
    // line.
    assertTrue(out.lines().anyMatch(l -> l.endsWith("[EXOTHERM-BUT-LODESTONEBEAM] loaded")), out);
    assertTrue(out.contains("[EXOTHERM-BUT-LODESTONEBEAM] loaded, holding a linked compass draws its beam"), out);
  }

  static class NeoForgeStart implements Consumer<Runnable> {
    public void accept(Runnable step) {
      assertEquals(1, ourKeys().size());
      // Holding a linked compass before the first step gives one collected geometry, showing the
      // geometry event reached the core.
      hold(linked("Home", 3, 64, 3));
      step.run();
      assertEquals(1, mc().gameRenderer.lastCollector.geometry.size(), "the geometry event reached the core");
      // The press is checked after the next step, which is when the list opens.
      mc().pressKey('L');
      step.run();
      assertInstanceOf(LodestoneBeamScreen.class, mc().gui.screen(), "the tick event reached the core");
    }
  }

  @Test
  void savedRebindingIsRead(@TempDir Path dir) throws Exception {
    // Writes the rebinding in the options.txt form key_<name>:<key name> before the run starts.
    Files.writeString(dir.resolve("options.txt"), "key_" + KEY + ":key.keyboard.k\n");
    run("fabric", dir, Rebound.class);
  }

  static class Rebound implements Consumer<Runnable> {
    public void accept(Runnable step) {
      assertEquals('K', ourKeys().get(0).getKey().value());
      // The old default L no longer opens the list; K does.
      mc().pressKey('L');
      step.run();
      assertNull(mc().gui.screen());
      mc().pressKey('K');
      step.run();
      assertInstanceOf(LodestoneBeamScreen.class, mc().gui.screen());
    }
  }

  @Test
  void keyOpensTheListOnlyWithNoScreenOpen(@TempDir Path dir) {
    run("fabric", dir, OpenWithKey.class);
  }

  static class OpenWithKey implements Consumer<Runnable> {
    public void accept(Runnable step) {
      step.run();
      assertNull(mc().gui.screen());
      mc().pressKey('L');
      step.run();
      assertInstanceOf(LodestoneBeamScreen.class, mc().gui.screen());
      // Any other open screen, here an Extras screen with no parent, keeps the key from replacing
      // it.
      LodestoneExtrasScreen other = new LodestoneExtrasScreen(null);
      mc().gui.setScreen(other);
      mc().pressKey('L');
      step.run();
      assertSame(other, mc().gui.screen());
    }
  }

  @Test
  void configButtonsOpenTheList(@TempDir Path dir) {
    // Both runs share one directory, one per loader's config button.
    run("fabric", dir, ModMenuButton.class);
    run("neoforge", dir, ModListButton.class);
  }

  static class ModMenuButton implements Consumer<Runnable> {
    public void accept(Runnable step) {
      ModMenu.openConfigScreen();
      assertInstanceOf(LodestoneBeamScreen.class, mc().gui.screen());
    }
  }

  static class ModListButton implements Consumer<Runnable> {
    public void accept(Runnable step) {
      ModLoader.openConfigScreen("exothermbutlodestonebeam");
      assertInstanceOf(LodestoneBeamScreen.class, mc().gui.screen());
    }
  }

  @Test
  void bundleHoldingALinkedCompassIsNotUsed(@TempDir Path dir) {
    run("fabric", dir, Bundles.class);
  }

  static class Bundles implements Consumer<Runnable> {
    /**
     * Puts the bundle in the main hand first, so use acts on the held stack.
     */
    static InteractionResult use(ItemStack bundle) {
      hold(bundle);
      return bundle.use(mc().level, mc().player, InteractionHand.MAIN_HAND);
    }

    public void accept(Runnable step) {
      // A bundle with a linked compass beside stone must pass and keep both items.
      ItemStack guarded = bundleOf(linked("Home", 1, 64, 1), new ItemStack(Items.STONE));
      assertEquals(InteractionResult.PASS, use(guarded));
      assertEquals(2, guarded.get(DataComponents.BUNDLE_CONTENTS).items().size());

      // One level down, inside a container item, still counts.
      ItemStack box = new ItemStack(Items.SHULKER_BOX);
      box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(linked("Box", 2, 64, 2))));
      ItemStack nested = bundleOf(box);
      assertEquals(InteractionResult.PASS, use(nested));
      // Dropping the contents is refused too, leaving the shulker box inside.
      assertFalse(((net.minecraft.world.item.BundleItem) Items.BUNDLE).dropContent(nested, mc().player));
      assertFalse(nested.get(DataComponents.BUNDLE_CONTENTS).isEmpty());

      ItemStack plain = bundleOf(new ItemStack(Items.STONE));
      // A bundle without compasses empties as usual, dropping its one stone into the level.
      assertEquals(InteractionResult.SUCCESS, use(plain));
      assertTrue(plain.get(DataComponents.BUNDLE_CONTENTS).isEmpty());
      assertEquals(1, mc().level.dropped.size());
    }
  }
}
