// Stand-in (stubs/) for the game's Style: only a colour.
package net.minecraft.network.chat;

public record Style(Integer color) {
    public static final Style EMPTY = new Style(null);

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    public Integer getColor() {
        return color;
    }
}
