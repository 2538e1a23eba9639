// Stand-in (stubs/) for the game's Inventory: 36 slots, a selected hotbar slot and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Puts the stack in the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }
}
