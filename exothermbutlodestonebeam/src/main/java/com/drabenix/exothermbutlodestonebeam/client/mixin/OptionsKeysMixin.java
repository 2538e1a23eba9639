/*
 * Adds the mod's key binding to the vanilla options key array before options are loaded, so it
 * appears with the other bindings. The array is replaced, not mutated, which is why the field is
 * marked mutable.
 */
package com.drabenix.exothermbutlodestonebeam.client.mixin;

import com.drabenix.exothermbutlodestonebeam.client.LodestonebeamCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Inject our client keys into vanilla Options keyMappings. */
@Environment(EnvType.CLIENT)
@Mixin(Options.class)
public abstract class OptionsKeysMixin {

    @Mutable @Shadow public KeyMapping[] keyMappings;

    /**
     * Runs at HEAD so the appended mapping is already in the array when load's own body runs.
     */
    @Inject(method = "load()V", at = @At("HEAD"))
    private void exothermbutlodestonebeam$appendKeys(CallbackInfo ci) {
        try {
            List<KeyMapping> ours = new ArrayList<>(1);
            if (LodestonebeamCore.OPEN_LIST_KEY != null)   ours.add(LodestonebeamCore.OPEN_LIST_KEY);

            // Nothing is added if the key was never created or the array is not yet set.
            if (ours.isEmpty() || keyMappings == null) return;

            for (KeyMapping have : keyMappings) {
                if (have != null) {
                    // A binding counts as present if it is the same object or shares a name. For
                    // example, a second load call finds the mapping from the first call and
                    // appends nothing.
                    ours.removeIf(want -> want == have || want.getName().equals(have.getName()));
                }
            }
            if (ours.isEmpty()) return;

            // Arrays.asList is fixed-size, so it is copied into an ArrayList before appending.
            List<KeyMapping> merged = new ArrayList<>(Arrays.asList(keyMappings));
            merged.addAll(ours);
            keyMappings = merged.toArray(new KeyMapping[0]);
        } catch (Throwable ignored) {}
    }
}
