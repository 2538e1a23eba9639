// Stand-in for the game's EditBox (stubs/): only what the mod and the start call.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field with the cursor always at the end. Typing (charTyped) and Backspace (259)
 * work while it is focused, visible and active; a left click inside focuses it. Every change of
 * the value calls the responder with the new value.
 */
public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /**
     * Sets the text, cut to the max length (null counts as empty).
     */
    public void setValue(String text) {
        String s = text == null ? "" : text;
        if (s.length() > maxLength) s = s.substring(0, maxLength);
        change(s);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = Math.max(0, maxLength);
        if (value.length() > this.maxLength) change(value.substring(0, this.maxLength));
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    private void change(String s) {
        if (s.equals(value)) return;
        value = s;
        if (responder != null) responder.accept(s);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        int cp = event.codepoint();
        if (cp < 32 || cp == 127 || !Character.isValidCodePoint(cp)) return false;
        String ch = Character.toString(cp);
        if (value.length() + ch.length() <= maxLength) change(value + ch);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        if (event.key() == KEY_BACKSPACE) {
            if (!value.isEmpty()) change(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    protected void onClick(MouseButtonEvent click, boolean doubleClick) {
        setFocused(true);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
        int textY = getY() + (getHeight() - 8) / 2;
        if (!value.isEmpty()) {
            g.text(font, value, getX() + 4, textY, active ? 0xFFE0E0E0 : 0xFF707070, true);
        } else if (hint != null) {
            g.text(font, hint, getX() + 4, textY, 0xFF808080, false);
        }
    }
}
