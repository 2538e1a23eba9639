/*
 * Reapplies the mod's translations each time the client's language resources reload, passing the
 * active language code to LangInjector.
 */
package com.drabenix.exothermbutlodestonebeam.client.mixin;

import com.drabenix.exothermbutlodestonebeam.client.LangInjector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(LanguageManager.class)
public abstract class LanguageReloadMixin {

	/**
	 * Shadowed so the injector reads the same language code the manager just reloaded for.
	 */
	@Shadow private String currentCode;

	@Inject(method = "onResourceManagerReload", at = @At("TAIL"))
	private void exothermbutlodestonebeam$applyLang(ResourceManager manager, CallbackInfo ci) {
		try {
			// Any error from the injector is swallowed, so a translation failure cannot abort the
			// resource reload.
			LangInjector.apply(currentCode);
		} catch (Throwable ignored) {}
	}
}
