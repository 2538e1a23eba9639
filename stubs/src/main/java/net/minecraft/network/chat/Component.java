// Stand-in (stubs/) for the game's Component: only what the mod and the start call.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], Style.EMPTY);
    }

    /** The key is resolved through Language.getInstance() each time the text is read. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args, Style.EMPTY);
    }

    default FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }
}
