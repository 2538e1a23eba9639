// Stand-in (stubs/) for the game's Waypoint: its icon.
package net.minecraft.world.waypoints;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface Waypoint {
    class Icon {
        public Identifier style = WaypointStyleAssets.DEFAULT;
        public Optional<Integer> color = Optional.empty();
    }
}
