/*
 * NeoForge entry point: the loader constructs this @Mod class with the mod event bus and
 * container, and the constructor just logs that the mod loaded; MOD_ID also names the mod's
 * namespace.
 */
package com.drabenix.exothermbutlodestonebeam;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ExothermButLodestonebeam.MOD_ID)
public final class ExothermButLodestonebeam {
  public static final String MOD_ID = "exothermbutlodestonebeam";
  public static final Logger LOGGER = LoggerFactory.getLogger("EXOTHERM-BUT-LODESTONEBEAM");

  public ExothermButLodestonebeam(IEventBus modBus, ModContainer container) {
    LOGGER.info("[EXOTHERM-BUT-LODESTONEBEAM] loaded");
  }
}
