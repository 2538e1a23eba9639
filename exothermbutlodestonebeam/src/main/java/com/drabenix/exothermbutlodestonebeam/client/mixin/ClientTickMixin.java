/*
 * Runs the mod's per-frame client logic by calling LodestonebeamCore.tick after each vanilla
 * client tick finishes.
 */
package com.drabenix.exothermbutlodestonebeam.client.mixin;

import com.drabenix.exothermbutlodestonebeam.client.LodestonebeamCore;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
@Environment(EnvType.CLIENT)
public class ClientTickMixin {

	@Inject(method = "tick", at = @At("TAIL"))
	private void exothermbutlodestonebeam$onTickEnd(CallbackInfo ci) {
		// The double cast is how a mixin reaches its target instance, since the mixin class is not
		// statically a Minecraft.
		LodestonebeamCore.tick((Minecraft)(Object)this);
	}
}
