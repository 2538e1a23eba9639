// Stand-in (stubs/) for the game's FormattedCharSequence: text laid out for drawing, with its style.
package net.minecraft.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    String getString();

    Style getStyle();

    static FormattedCharSequence of(FormattedText text) {
        String s = text.getString();
        Style style = text instanceof Component c ? c.getStyle() : Style.EMPTY;
        return new FormattedCharSequence() {
            @Override public String getString() { return s; }
            @Override public Style getStyle() { return style; }
        };
    }
}
