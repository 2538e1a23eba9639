// Stand-in (stubs/) for the game's IntegratedServer: the singleplayer world's server side. It has no
// thread of its own: tasks handed to execute run when the game ticks it.
package net.minecraft.client.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class IntegratedServer {
    public static final class WorldData {
        private final String levelName;
        public boolean allowCommands;

        WorldData(String levelName) {
            this.levelName = levelName;
        }

        public String getLevelName() {
            return levelName;
        }

        public boolean isAllowCommands() {
            return allowCommands;
        }
    }

    public static final class PlayerList {
        private final Map<UUID, ServerPlayer> players = new HashMap<>();

        public ServerPlayer getPlayer(UUID id) {
            return players.get(id);
        }
    }

    private final WorldData worldData;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public IntegratedServer(String levelName, LocalPlayer player) {
        worldData = new WorldData(levelName);
        // Only these three dimensions exist here, so getLevel gives null for any other key,
        // whereas the game's server also creates the dimensions that data packs add.
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(key));
        }
        playerList.players.put(player.getUUID(), new ServerPlayer(player));
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
