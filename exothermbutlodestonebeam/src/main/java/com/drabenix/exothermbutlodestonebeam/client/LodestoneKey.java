package com.drabenix.exothermbutlodestonebeam.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;

/**
 * Keys under which per-target settings are stored. A plain key is "dimension@x,y,z"; a world key
 * puts the world in front with a "|", which no plain key holds, so the two forms never collide.
 */
public final class LodestoneKey {
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";

  private LodestoneKey() {}

  public static String of(GlobalPos target) {
    BlockPos pos = target.pos();
    return target.dimension().identifier() + "@" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
  }

  /**
   * The singleplayer world's name while the integrated server runs, else the multiplayer server's
   * address. With no player, or no world to name, it is the plain key.
   */
  public static String ofWithWorld(GlobalPos target, LocalPlayer player) {
    String plain = of(target);
    if (player == null) return plain;
    Minecraft mc = Minecraft.getInstance();
    IntegratedServer server = mc.getSingleplayerServer();
    if (server != null) return "sp:" + server.getWorldData().getLevelName() + "|" + plain;
    ServerData data = mc.getCurrentServer();
    if (data != null) return "mp:" + data.ip + "|" + plain;
    return plain;
  }
}
