// Stand-in for the game's GuiEventListener (stubs/): only what the mod and the start call.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Receives input from a screen. Every handler returns true when it used the event.
 */
public interface GuiEventListener {

    default boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        return false;
    }

    default boolean mouseReleased(MouseButtonEvent click) {
        return false;
    }

    default boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean charTyped(CharacterEvent event) {
        return false;
    }

    default void setFocused(boolean focused) {
    }

    default boolean isFocused() {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
