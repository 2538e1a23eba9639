// Stand-in for the game's MouseButtonEvent (stubs/): only what the mod and the start call.
package net.minecraft.client.input;

/**
 * A mouse button press, release or drag at screen position (x, y) in GUI pixels.
 */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {

    public int button() {
        return buttonInfo.button();
    }
}
