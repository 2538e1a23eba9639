// Stand-in (stubs/) for the game's Items: the items the mod and the tests name.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

/**
 * Unlike the game, the compasses, the ender pearl and the block entries are plain Items here, not
 * their own item classes.
 */
public final class Items {
    public static final Item AIR = new Item(Identifier.withDefaultNamespace("air"));
    public static final Item COMPASS = new Item(Identifier.withDefaultNamespace("compass"));
    public static final Item RECOVERY_COMPASS = new Item(Identifier.withDefaultNamespace("recovery_compass"));
    public static final Item BUNDLE = new BundleItem(Identifier.withDefaultNamespace("bundle"));
    public static final Item RED_BUNDLE = new BundleItem(Identifier.withDefaultNamespace("red_bundle"));
    public static final Item SHULKER_BOX = new Item(Identifier.withDefaultNamespace("shulker_box"));
    public static final Item ENDER_CHEST = new Item(Identifier.withDefaultNamespace("ender_chest"));
    public static final Item ENDER_PEARL = new Item(Identifier.withDefaultNamespace("ender_pearl"));
    public static final Item LODESTONE = new Item(Identifier.withDefaultNamespace("lodestone"));
    public static final Item STONE = new Item(Identifier.withDefaultNamespace("stone"));

    private Items() {}
}
