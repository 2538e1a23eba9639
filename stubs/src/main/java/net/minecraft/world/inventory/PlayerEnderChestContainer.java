// Stand-in (stubs/) for the game's PlayerEnderChestContainer: 27 slots.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class PlayerEnderChestContainer {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    /**
     * Unlike the game's container, the stack is not capped to the slot's size limit here.
     */
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }
}
