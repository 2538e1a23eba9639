// Stand-in (stubs/) for the game's TrackedWaypoint.
package net.minecraft.world.waypoints;

import java.util.UUID;

import net.minecraft.core.BlockPos;

public record TrackedWaypoint(UUID id, Waypoint.Icon icon, BlockPos position) {
    public static TrackedWaypoint empty(UUID id) {
        return new TrackedWaypoint(id, new Waypoint.Icon(), null);
    }

    public static TrackedWaypoint setPosition(UUID id, Waypoint.Icon icon, BlockPos pos) {
        return new TrackedWaypoint(id, icon, pos);
    }
}
