// Stand-in (stubs/) for the game's ItemStackTemplate: an immutable recipe for a stack.
package net.minecraft.world.item;

public final class ItemStackTemplate {
    private final ItemStack stack;

    private ItemStackTemplate(ItemStack stack) {
        this.stack = stack.copy();
    }

    public static ItemStackTemplate of(ItemStack stack) {
        return new ItemStackTemplate(stack);
    }

    public ItemStack create() {
        return stack.copy();
    }
}
