// Stand-in (stubs/) for the game's ServerPlayer: the integrated server's view of the local player.
// A teleport is applied to the client player as the server's sync would; the respawn point is kept.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer {
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {}

    private final LocalPlayer client;
    private RespawnConfig respawnConfig;

    public ServerPlayer(LocalPlayer client) {
        this.client = client;
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yRot, float xRot, boolean resetCamera) {
        Minecraft.getInstance().changeDimension(level.dimension());
        client.setPos(x, y, z);
        client.setRot(yRot, xRot);
        return true;
    }

    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) {
        respawnConfig = config;
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }
}
