// Stand-in for the game's CycleButton (stubs/): only what the mod and the start call.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A button that steps through a list of values. Its message reads "name: label"; a left click
 * moves to the next value (wrapping to the first) and calls the OnValueChange.
 */
public class CycleButton<T> extends AbstractWidget {

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    private final Component name;
    private final Function<T, Component> valueStringifier;
    private final List<T> values;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name,
            Function<T, Component> valueStringifier, List<T> values, T value, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.valueStringifier = valueStringifier;
        this.values = values;
        this.value = value;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    public T getValue() {
        return value;
    }

    /**
     * Always steps forward; the game's CycleButton steps back on a shift-click and also cycles on
     * the mouse wheel.
     */
    @Override
    protected void onClick(MouseButtonEvent click, boolean doubleClick) {
        if (values.isEmpty()) return;
        int next = (values.indexOf(value) + 1) % values.size();
        value = values.get(next);
        updateMessage();
        if (onValueChange != null) onValueChange.onValueChange(this, value);
    }

    /**
     * Flattens name and label into one plain literal, dropping their styling, unlike the game,
     * which composes the components.
     */
    private void updateMessage() {
        String label = value == null ? "" : valueStringifier.apply(value).getString();
        setMessage(Component.literal(name.getString() + ": " + label));
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final T initialValue;
        private List<T> values = List.of();

        public Builder(Function<T, Component> valueStringifier, T initialValue) {
            this.valueStringifier = valueStringifier;
            this.initialValue = initialValue;
        }

        public Builder<T> withValues(List<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name,
                OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, valueStringifier, values, initialValue,
                    onValueChange);
        }
    }
}
