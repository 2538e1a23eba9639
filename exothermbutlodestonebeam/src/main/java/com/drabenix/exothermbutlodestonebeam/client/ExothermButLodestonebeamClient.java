package com.drabenix.exothermbutlodestonebeam.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ExothermButLodestonebeamClient implements ClientModInitializer {
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";

  public static final String MOD_ID = "exothermbutlodestonebeam";

  /**
   * Fabric client entry point. It calls LodestonebeamCore.initKeys once on client start, then
   * logs.
   */
  @Override
  public void onInitializeClient() {
    LodestonebeamCore.initKeys();
    LodestonebeamCore.LOGGER.info("[EXOTHERM-BUT-LODESTONEBEAM] loaded, holding a linked compass draws its beam");
  }

  /**
   * Called when the game renderer closes. Beams go through the game's collector, so the mod holds
   * no buffer of its own; what it still holds on the game side is its locator waypoints.
   */
  public static void close() {
    LodestoneWaypoints.clearAll();
  }
}
