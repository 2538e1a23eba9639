// Stand-in for the game's Font (stubs/): only what the mod and the start call.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * A fixed-width font: every character (code point) is 6 px wide and a line is 9 px tall.
 */
public class Font {
    public static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    public Font() {
    }

    public int width(String text) {
        return text == null ? 0 : GLYPH_WIDTH * text.codePointCount(0, text.length());
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : width(text.getString());
    }

    /**
     * The longest prefix of text that is at most maxWidth wide; whole characters only.
     */
    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null || maxWidth <= 0) return "";
        int chars = maxWidth / GLYPH_WIDTH;
        int count = text.codePointCount(0, text.length());
        if (chars >= count) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
