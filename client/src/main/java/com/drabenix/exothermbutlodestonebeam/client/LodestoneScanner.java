/*
 * Finds lodestone targets on item stacks, searching recursively through bundle contents and
 * container contents. All results go into a caller-supplied map keyed by GlobalPos, and the first
 * stack seen for each target is kept as its sample. scanInventory applies this to every inventory
 * slot and then to the off hand.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.LodestoneTracker;

public final class LodestoneScanner {
    private LodestoneScanner() {
    }

    public record Found(GlobalPos target, ItemStack sample) {
    }

    /**
     * Returns targets in slot order followed by the off hand. When a target appears more than
     * once, the earliest stack found wins.
     */
    public static Map<GlobalPos, Found> scanInventory(Player player) {
        Map<GlobalPos, Found> found = new LinkedHashMap<>();
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            collect(inventory.getItem(slot), found);
        }
        collect(player.getOffhandItem(), found);
        return found;
    }

    public static void collect(ItemStack stack, Map<GlobalPos, Found> found) {
        if (stack.isEmpty()) return;

        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        // Only trackers marked as tracked and holding a target contribute.
        if (tracker != null && tracker.tracked()) {
            // putIfAbsent keeps the first sample, so later duplicates, including nested ones,
            // never replace it.
            tracker.target().ifPresent(target -> found.putIfAbsent(target, new Found(target, stack)));
        }

        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            // Recurses into each inner stack, so a bundle inside a container inside a bundle is
            // still searched. The sample stored is the stack produced by create().
            bundle.items().forEach(inner -> collect(inner.create(), found));
        }

        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            container.nonEmptyItems().forEach(inner -> collect(inner.create(), found));
        }
    }
}
