// Stand-in (stubs/) for the game's ClientWaypointManager: the locator bar's tracked waypoints.
package net.minecraft.client.waypoints;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.waypoints.TrackedWaypoint;

public class ClientWaypointManager {
    private final Map<UUID, TrackedWaypoint> waypoints = new LinkedHashMap<>();

    public void trackWaypoint(TrackedWaypoint waypoint) {
        waypoints.put(waypoint.id(), waypoint);
    }

    public void untrackWaypoint(TrackedWaypoint waypoint) {
        waypoints.remove(waypoint.id());
    }

    public Collection<TrackedWaypoint> waypoints() {
        return waypoints.values();
    }
}
