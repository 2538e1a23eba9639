package com.drabenix.exothermbutlodestonebeam.client.mixin;

import com.drabenix.exothermbutlodestonebeam.client.LodestonebeamCore;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
@Environment(EnvType.CLIENT)
public class SubmitBeamsMixin {
    
    /**
     * Hooks the head of feature submission so the beams go into the same collector as the frame's
     * other features. The outline flag is ignored.
     */
    @Inject(method = "submitFeatures", at = @At("HEAD"))
    private void exothermbutlodestonebeam$submitBeams(
            LevelRenderState state,
            SubmitNodeCollector collector,
            boolean hasOutline,
            CallbackInfo ci) {
        // The collector is passed as received; LodestonebeamCore decides what, if anything, to
        // submit from the render state.
        LodestonebeamCore.submitBeams(state, collector);
    }
}
