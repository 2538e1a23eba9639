// Stand-in for the game's Tooltip (stubs/): only what the mod and the start call.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * A one-component tooltip shown while its widget is hovered.
 */
public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public Component getMessage() {
        return message;
    }
}
