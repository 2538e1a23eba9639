/*
 * Mod Menu hook: the factory opens a fresh LodestoneBeamScreen each time, and the parent screen it
 * receives is not passed on.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneBeamScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ExothermButLodestonebeamModMenu implements ModMenuApi {
  @Override
  public ConfigScreenFactory<?> getModConfigScreenFactory() {
    return parent -> new LodestoneBeamScreen();
  }
}
