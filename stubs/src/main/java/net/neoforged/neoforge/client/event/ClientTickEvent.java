// Stand-in (stubs/) for NeoForge's ClientTickEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Fired after the game's own tick work. */
    public static class Post extends ClientTickEvent {}
}
