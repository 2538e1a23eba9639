// Stand-in for the game's AbstractWidget (stubs/): only what the mod and the start call.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

/**
 * A rectangle at (x, y) of width x height with a message. It takes clicks only while active and
 * visible, with the left button, inside its bounds (right and bottom edges excluded).
 */
public abstract class AbstractWidget implements GuiEventListener {

    private int x;
    private int y;
    private int width;
    private int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    protected static Font font() {
        return Minecraft.getInstance().font;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isActive() {
        return active && visible;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    protected boolean isValidClickButton(MouseButtonInfo info) {
        return info.button() == 0;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (!isActive() || !isValidClickButton(click.buttonInfo()) || !isMouseOver(click.x(), click.y())) {
            return false;
        }
        onClick(click, doubleClick);
        return true;
    }

    /**
     * Called for a left click inside an active, visible widget.
     */
    protected void onClick(MouseButtonEvent click, boolean doubleClick) {
    }

    /**
     * Records the widget when visible, then its tooltip when the mouse is over it.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        extractWidgetRenderState(g, mouseX, mouseY, delta);
        if (isHovered && tooltip != null) {
            g.setComponentTooltipForNextFrame(font(), List.of(tooltip.getMessage()), mouseX, mouseY);
        }
    }

    /**
     * By default a filled box with the message centred on it.
     */
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        int bg = !active ? 0xFF2A2A2A : isHovered ? 0xFF5A5A5A : 0xFF3C3C3C;
        g.fill(x, y, x + width, y + height, bg);
        extractMessage(g);
    }

    protected void extractMessage(GuiGraphicsExtractor g) {
        if (message == null) return;
        Font font = font();
        int color = active ? 0xFFFFFFFF : 0xFFA0A0A0;
        g.text(font, message, x + (width - font.width(message)) / 2, y + (height - 8) / 2, color, true);
    }
}
