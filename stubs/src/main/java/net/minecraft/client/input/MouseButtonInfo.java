// Stand-in for the game's MouseButtonInfo (stubs/): only what the mod and the start call.
package net.minecraft.client.input;

/**
 * A mouse button (0 = left, 1 = right, 2 = middle) with the modifier bits held at the time.
 */
public record MouseButtonInfo(int button, int modifiers) {
}
