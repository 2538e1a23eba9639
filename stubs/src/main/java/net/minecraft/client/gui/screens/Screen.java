// Stand-in for the game's Screen (stubs/): only what the mod and the start call.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A full-window GUI holding widgets. Input goes to the widgets: clicks to the topmost one under
 * the mouse that uses it (which then takes focus), drags and releases to the widget that took the
 * press, scrolls to the topmost one under the mouse that uses it, keys and typed characters to the
 * focused one. Escape (256) closes the screen.
 */
public abstract class Screen {
    public static final int KEY_ESCAPE = 256;

    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private GuiEventListener focused;
    private GuiEventListener dragTarget;

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Called by the game when the screen is shown or resized: sets the size and font, drops all
     * widgets and the focus, then runs {@link #init()}.
     */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        children.clear();
        focused = null;
        dragTarget = null;
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    /**
     * Makes listener (or nothing, for null) the focused child; every other child is unfocused.
     */
    public void setFocused(GuiEventListener listener) {
        for (AbstractWidget child : children) {
            if (child != listener && child.isFocused()) child.setFocused(false);
        }
        focused = listener;
        if (listener != null && !listener.isFocused()) listener.setFocused(true);
    }

    /**
     * The topmost child under the mouse that uses the click gets it and takes the focus, unless
     * its handler moved the focus itself. A click nobody uses clears the focus.
     */
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        for (int i = children.size() - 1; i >= 0; i--) {
            AbstractWidget child = children.get(i);
            if (!child.isMouseOver(click.x(), click.y())) continue;
            GuiEventListener before = focused;
            if (child.mouseClicked(click, doubleClick)) {
                if (focused == before) setFocused(child);
                dragTarget = child;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        return dragTarget != null && dragTarget.mouseDragged(click, dx, dy);
    }

    public boolean mouseReleased(MouseButtonEvent click) {
        GuiEventListener target = dragTarget;
        dragTarget = null;
        return target != null && target.mouseReleased(click);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (int i = children.size() - 1; i >= 0; i--) {
            AbstractWidget child = children.get(i);
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    /**
     * Records every visible child, in the order they were added.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget child : List.copyOf(children)) {
            child.extractRenderState(g, mouseX, mouseY, delta);
        }
    }

    public boolean isPauseScreen() {
        return true;
    }
}
