/*
 * Collects lodestone compass targets from a player's inventory, offhand and ender chest, plus the
 * last death location for recovery compasses, into a map keyed by target position. scanInventory
 * feeds each slot to collect, which recurses into bundle and container contents. putIfAbsent keeps
 * the first stack found for each target, and the LinkedHashMap keeps the order in which targets
 * were found.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class LodestoneScanner {
  // scans the player's items for lodestone-bound compasses.
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";

  // limits recursion into nested bundles and containers
  private static final int MAX_DEPTH = 6;

  private LodestoneScanner() {
  }

  /**
   * A target together with the first stack found pointing at it, kept as a sample for callers.
   */
  public record Found(GlobalPos target, ItemStack sample) {
  }

  public static Map<GlobalPos, Found> scanInventory(Player player) {
    Map<GlobalPos, Found> found = new LinkedHashMap<>();
    Inventory inv = player.getInventory();

    // main inventory
    for (int slot = 0; slot < inv.getContainerSize(); slot++) {
      collect(inv.getItem(slot), found, player, 0);
    }

    // offhand
    collect(player.getOffhandItem(), found, player, 0);

    // ender chest
    try {
      // Any failure reading the ender chest is swallowed, so the inventory and offhand results are
      // still returned.
      PlayerEnderChestContainer ender = player.getEnderChestInventory();
      for (int slot = 0; slot < ender.getContainerSize(); slot++) {
        collect(ender.getItem(slot), found, player, 0);
      }
    } catch (Throwable t) {
      // ender chest contents unavailable; skip them
    }
    return found;
  }

  public static void collect(ItemStack stack, Map<GlobalPos, Found> found, Player player, int depth) {
    if (stack.isEmpty())
      return;
    // Depth is 0 for top-level slots, so stacks nested up to six levels deep are still read and
    // anything deeper is skipped.
    if (depth > MAX_DEPTH)
      return;

    LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
    if (tracker != null && tracker.tracked()) {
      tracker.target().ifPresent((GlobalPos target) -> {
        if (isValidLodestone(target, player)) {
          found.putIfAbsent(target, new Found(target, stack));
        }
      });
    }

    // recovery compass support (points to the last death location)
    if (player != null && stack.is(Items.RECOVERY_COMPASS)) {
      // Every recovery compass yields the same death position, so it is recorded once, with the
      // first such stack as its sample.
      player.getLastDeathLocation().ifPresent((GlobalPos death) -> {
        if (death.pos() != null) {
          found.putIfAbsent(death, new Found(death, stack));
        }
      });
    }

    // deep search into bundles and containers
    BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
    if (bundle != null) {
      // Bundle and container entries are templates, so each is turned into a fresh stack before
      // recursing one level deeper.
      bundle.items().forEach((ItemStackTemplate inner) -> collect(inner.create(), found, player, depth + 1));
    }
    ItemContainerContents container = stack.get(DataComponents.CONTAINER);
    if (container != null) {
      container.nonEmptyItems().forEach((ItemStackTemplate inner) -> collect(inner.create(), found, player, depth + 1));
    }
  }

  /**
   * Rejects a target only when it is in the player's current dimension, its position is loaded and
   * the block there is not a lodestone. A null player, another dimension, an unloaded position or
   * an exception all count as valid, because the block cannot be checked.
   */
  private static boolean isValidLodestone(GlobalPos target, Player player) {
    if (player == null) {
      return true;
    }
    Level level = player.level();
    BlockPos pos = target.pos();
    if (!level.dimension().equals(target.dimension())) {
      return true;
    }
    if (!level.isLoaded(pos)) {
      return true;
    }
    try {
      return level.getBlockState(pos).is(Blocks.LODESTONE);
    } catch (Exception ignored) {
    }
    return true;
  }
}
