// Stand-in (stubs/) for the game's WaypointStyleAssets.
package net.minecraft.world.waypoints;

import net.minecraft.resources.Identifier;

public final class WaypointStyleAssets {
    public static final Identifier DEFAULT = Identifier.withDefaultNamespace("default");

    private WaypointStyleAssets() {}
}
