// Stand-in for the game's AbstractSliderButton (stubs/): only what the mod and the start call.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A slider holding value in 0..1. A left click or a drag sets
 * value = clamp01((mouseX - (x + 4)) / (width - 8)); when that changes the value, applyValue()
 * and then updateMessage() are called. The 8 px knob is drawn at x + value * (width - 8).
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(MouseButtonEvent click, boolean doubleClick) {
        setValueFromMouse(click.x());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (!isActive() || !isValidClickButton(click.buttonInfo())) return false;
        setValueFromMouse(click.x());
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        double track = Math.max(1, getWidth() - 8);
        double v = Math.clamp((mouseX - (getX() + 4)) / track, 0.0, 1.0);
        if (v != value) {
            value = v;
            applyValue();
            updateMessage();
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(getX(), getY(), getRight(), getBottom(), active ? 0xFF202020 : 0xFF151515);
        int knobX = getX() + (int) (Math.clamp(value, 0.0, 1.0) * (getWidth() - 8));
        g.fill(knobX, getY(), knobX + 8, getBottom(), !active ? 0xFF505050 : isHovered ? 0xFFC0C0C0 : 0xFFA0A0A0);
        extractMessage(g);
    }
}
