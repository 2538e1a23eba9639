// Stand-in (stubs/) for the game's MutableComponent: only what the mod and the start call.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private Style style;

    MutableComponent(String literal, String key, Object[] args, Style style) {
        this.literal = literal;
        this.key = key;
        this.args = args;
        this.style = style;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        if (key == null) return literal;
        String pattern = Language.getInstance().getOrDefault(key, key);
        if (args.length == 0) return pattern;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof FormattedText t ? t.getString() : String.valueOf(args[i]);
        }
        try {
            // String.format is used here, while the game parses only %s, indexed %1$s and %%, and
            // treats other codes as a bad pattern.
            return String.format(pattern, shown);
        } catch (RuntimeException badPattern) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
