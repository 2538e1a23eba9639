// Stand-in (stubs/) for the game's ItemContainerContents: a container item's slots.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class ItemContainerContents {
    private final List<ItemStack> slots;

    private ItemContainerContents(List<ItemStack> slots) {
        this.slots = slots;
    }

    /**
     * Unlike the game, trailing empty slots are kept rather than trimmed.
     */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack s : items) copy.add(s.copy());
        return new ItemContainerContents(copy);
    }

    public Iterable<ItemStackTemplate> nonEmptyItems() {
        List<ItemStackTemplate> out = new ArrayList<>();
        for (ItemStack s : slots) if (!s.isEmpty()) out.add(ItemStackTemplate.of(s));
        return out;
    }

    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < slots.size() ? slots.get(i).copy() : ItemStack.EMPTY);
        }
    }
}
