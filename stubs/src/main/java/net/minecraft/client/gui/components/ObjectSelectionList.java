// Stand-in for the game's ObjectSelectionList (stubs/): only what the mod and the start call.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

/**
 * A vertical scrolling list of equal-height rows. Row i spans
 * [getY() + PADDING + i * itemHeight - scroll, + itemHeight) and [getRowLeft(), + getRowWidth());
 * the content is PADDING + n * itemHeight + PADDING tall. The scrollbar is the 6 px strip at the
 * right edge (x + width - 6 .. x + width), drawn only when the content is taller than the list.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    public static final int PADDING = 4;
    public static final int SCROLLBAR_WIDTH = 6;

    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private boolean scrolling;

    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + getWidth() / 2 - getRowWidth() / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    public int getRowTop(int index) {
        return getY() + PADDING + index * itemHeight - (int) scrollAmount;
    }

    public List<E> children() {
        return Collections.unmodifiableList(entries);
    }

    public void replaceEntries(Collection<E> newEntries) {
        entries.clear();
        entries.addAll(newEntries);
        setScrollAmount(scrollAmount);
    }

    public int contentHeight() {
        return PADDING + entries.size() * itemHeight + PADDING;
    }

    public boolean scrollable() {
        return contentHeight() > getHeight();
    }

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - getHeight());
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.clamp(amount, 0.0, (double) maxScrollAmount());
        layoutEntries();
    }

    /**
     * Thumb height: height * height / contentHeight, held between 32 and height - 8 (and never
     * taller than the list).
     */
    public int scrollerHeight() {
        int h = (int) ((long) getHeight() * getHeight() / Math.max(1, contentHeight()));
        h = Math.max(32, Math.min(h, getHeight() - 8));
        return Math.min(h, getHeight());
    }

    /**
     * Top of the thumb: y + scroll * (height - thumb) / maxScroll.
     */
    public int scrollBarY() {
        int max = maxScrollAmount();
        if (max == 0) return getY();
        return getY() + (int) (scrollAmount * (getHeight() - scrollerHeight()) / max);
    }

    public int scrollBarX() {
        return getRight() - SCROLLBAR_WIDTH;
    }

    public boolean isOverScrollbar(double mouseX, double mouseY) {
        return mouseX >= scrollBarX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom();
    }

    @Override
    public boolean isValidClickButton(MouseButtonInfo info) {
        return info.button() == 0;
    }

    @Override
    public void setX(int x) {
        super.setX(x);
        layoutEntries();
    }

    @Override
    public void setY(int y) {
        super.setY(y);
        layoutEntries();
    }

    private void layoutEntries() {
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        for (int i = 0; i < entries.size(); i++) {
            Entry<E> e = entries.get(i);
            e.x = left;
            e.y = getRowTop(i);
            e.width = rowWidth;
            e.height = itemHeight;
        }
    }

    /**
     * The entry whose row is under the mouse (inside the list's own bounds), or null.
     */
    public E getEntryAtPosition(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY) || mouseX < getRowLeft() || mouseX >= getRowRight()) return null;
        int index = (int) Math.floor((mouseY - getY() - PADDING + (int) scrollAmount) / itemHeight);
        if (mouseY - getY() - PADDING + (int) scrollAmount < 0) return null;
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /**
     * A left click on the scrollbar starts a scrollbar drag; a click on a row goes to that entry.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (!isActive() || !isMouseOver(click.x(), click.y()) || !isValidClickButton(click.buttonInfo())) {
            return false;
        }
        layoutEntries();
        if (scrollable() && isOverScrollbar(click.x(), click.y())) {
            scrolling = true;
            scrollToMouse(click.y());
            return true;
        }
        E entry = getEntryAtPosition(click.x(), click.y());
        if (entry == null) return false;
        entry.mouseClicked(click, doubleClick);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (!scrolling) return false;
        scrollToMouse(click.y());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        boolean was = scrolling;
        scrolling = false;
        return was;
    }

    private void scrollToMouse(double mouseY) {
        int thumb = scrollerHeight();
        int track = getHeight() - thumb;
        if (track <= 0) return;
        setScrollAmount((mouseY - getY() - thumb / 2.0) / track * maxScrollAmount());
    }

    /**
     * Scrolls by scrollY * itemHeight / 2 per notch; a positive scrollY (wheel up) moves towards
     * the top.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    /**
     * Draws every entry that overlaps the list, clipped to the list's bounds, then the scrollbar
     * track and thumb when scrollable.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        layoutEntries();
        E hoveredEntry = isOverScrollbar(mouseX, mouseY) ? null : getEntryAtPosition(mouseX, mouseY);
        g.enableScissor(getX(), getY(), getRight(), getBottom());
        for (E e : entries) {
            if (e.getY() + e.getHeight() <= getY() || e.getY() >= getBottom()) continue;
            e.extractContent(g, mouseX, mouseY, e == hoveredEntry, delta);
        }
        g.disableScissor();
        if (scrollable()) {
            g.fill(scrollBarX(), getY(), getRight(), getBottom(), 0xFF000000);
            int thumbY = scrollBarY();
            g.fill(scrollBarX(), thumbY, getRight(), thumbY + scrollerHeight(), 0xFF808080);
        }
    }

    /**
     * A row of the list. Its x, y, width and height are set by the list before drawing and
     * before a click is passed to it.
     */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x;
        private int y;
        private int width;
        private int height;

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

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
            return false;
        }

        public abstract void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered,
                float delta);

        public abstract Component getNarration();
    }
}
