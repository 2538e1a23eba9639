// Stand-in (stubs/) for the game's ARGB colour helper.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }
}
