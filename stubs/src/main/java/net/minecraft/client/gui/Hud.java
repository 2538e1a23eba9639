// Stand-in (stubs/) for the game's HUD: the title, subtitle and action-bar overlay it would show.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {
    public Component title;
    public Component subtitle;
    public Component overlay;
    public int fadeIn;
    public int stay;
    public int fadeOut;

    public void setTitle(Component title) {
        this.title = title;
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlay = message;
    }
}
