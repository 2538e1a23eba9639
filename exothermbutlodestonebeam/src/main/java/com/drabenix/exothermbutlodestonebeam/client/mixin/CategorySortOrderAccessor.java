package com.drabenix.exothermbutlodestonebeam.client.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * KeyMapping exists only on the client, so this accessor must not load on a dedicated server.
 */
@Environment(EnvType.CLIENT)
@Mixin(KeyMapping.Category.class)
public interface CategorySortOrderAccessor {
    // Body is replaced by Mixin; exposes the static SORT_ORDER list of key categories.
    @Accessor("SORT_ORDER")
    static List<KeyMapping.Category> exotherm$sortOrder() {
        // Reached only if the mixin was not applied.
        throw new AssertionError();
    }
}
