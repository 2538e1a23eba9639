// Stand-in (stubs/) for the game's ClientPacketListener: commands are recorded, not sent anywhere.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.waypoints.ClientWaypointManager;

public class ClientPacketListener {
    private final ClientWaypointManager waypointManager = new ClientWaypointManager();
    public final List<String> sentCommands = new ArrayList<>();

    public ClientWaypointManager getWaypointManager() {
        return waypointManager;
    }

    public void sendCommand(String command) {
        sentCommands.add(command);
    }
}
