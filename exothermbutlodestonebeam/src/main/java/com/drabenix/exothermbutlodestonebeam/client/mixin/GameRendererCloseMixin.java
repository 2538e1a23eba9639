/*
 * Hooks the client's GameRenderer shutdown so the mod's own client close routine runs right after
 * the renderer's close method finishes.
 */
package com.drabenix.exothermbutlodestonebeam.client.mixin;

import com.drabenix.exothermbutlodestonebeam.client.ExothermButLodestonebeamClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
@Environment(EnvType.CLIENT)
public class GameRendererCloseMixin {

    /**
     * RETURN places the call before each normal return of close, so it runs after the renderer's
     * cleanup but not if close throws.
     */
    @Inject(method = "close", at = @At("RETURN"))
    private void exothermbutlodestonebeam$close(CallbackInfo callbackInfo) {
        ExothermButLodestonebeamClient.close();
    }
}
