// Stand-in for the game's GuiGraphicsExtractor (stubs/): only what the mod and the start call.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Nothing is rendered: every call is recorded in {@link #drawn}, in call order. While a scissor
 * area is set, text, fills, outlines and items that lie wholly outside it are dropped, as they
 * would not show; tooltips are never clipped.
 */
public class GuiGraphicsExtractor {

    /**
     * One recorded call. kind is "text", "fill", "outline", "item" or "tooltip". For text, w and h
     * are the font width and line height; for item, text is the stack's hover name and the size is
     * 16x16; for tooltip, text is the lines joined by "\n" and (x, y) is the mouse position.
     */
    public record Drawn(String kind, int x, int y, int w, int h, int color, String text) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor() {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text == null ? "" : text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        String s = text == null ? "" : text;
        add(new Drawn("text", x, y, font.width(s), font.lineHeight, color, s));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        add(new Drawn("fill", Math.min(x1, x2), Math.min(y1, y2),
                Math.abs(x2 - x1), Math.abs(y2 - y1), color, null));
    }

    public void outline(int x, int y, int w, int h, int color) {
        add(new Drawn("outline", x, y, w, h, color, null));
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        add(new Drawn("item", x, y, 16, 16, 0, stack.getHoverName().getString()));
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        List<String> strings = new ArrayList<>();
        int w = 0;
        for (Component line : lines) {
            String s = line.getString();
            strings.add(s);
            w = Math.max(w, font.width(s));
        }
        drawn.add(new Drawn("tooltip", x, y, w, strings.size() * font.lineHeight, 0,
                String.join("\n", strings)));
    }

    /**
     * Limits drawing to x1 <= x < x2, y1 <= y < y2 (intersected with any enclosing area) until
     * the matching disableScissor.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] area = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) {
            area = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]),
                    Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.push(area);
    }

    public void disableScissor() {
        scissors.poll();
    }

    private void add(Drawn d) {
        int[] area = scissors.peek();
        if (area != null && (d.x() + Math.max(d.w(), 1) <= area[0] || d.x() >= area[2]
                || d.y() + Math.max(d.h(), 1) <= area[1] || d.y() >= area[3])) {
            return;
        }
        drawn.add(d);
    }

    public List<Drawn> ofKind(String kind) {
        return drawn.stream().filter(d -> d.kind().equals(kind)).toList();
    }

    public List<Drawn> texts() {
        return ofKind("text");
    }

    /**
     * The first text containing the given string, or null.
     */
    public Drawn findText(String contains) {
        for (Drawn d : drawn) {
            if (d.kind().equals("text") && d.text().contains(contains)) return d;
        }
        return null;
    }

    /**
     * The last tooltip recorded, or null.
     */
    public Drawn tooltip() {
        List<Drawn> tips = ofKind("tooltip");
        return tips.isEmpty() ? null : tips.get(tips.size() - 1);
    }

    /**
     * One line per record, for printing what a frame drew.
     */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        for (Drawn d : drawn) {
            sb.append(d.kind()).append(' ').append(d.x()).append(',').append(d.y())
                    .append(' ').append(d.w()).append('x').append(d.h())
                    .append(String.format(" #%08X", d.color()));
            if (d.text() != null) sb.append(" \"").append(d.text().replace("\n", "\\n")).append('"');
            sb.append('\n');
        }
        return sb.toString();
    }
}
