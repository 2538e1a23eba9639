// Stand-in (stubs/) for the game's DataComponents: the item data the mod reads.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.LodestoneTracker;

public final class DataComponents {
    /**
     * Each type holds only a name here, without the game's codecs.
     */
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER = new DataComponentType<>("lodestone_tracker");
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = new DataComponentType<>("bundle_contents");
    public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>("container");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");

    private DataComponents() {}
}
