// Stand-in (stubs/) for the game's in-game GUI: the open screen and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private final int width;
    private final int height;
    private Screen screen;

    public Gui(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Screen screen() {
        return screen;
    }

    /** Opens a screen at the window's GUI size, or closes it with null. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(width, height);
    }
}
