// Stand-in for the game's KeyEvent (stubs/): only what the mod and the start call.
package net.minecraft.client.input;

/**
 * A key press with its GLFW key code (256 Escape, 257 Enter, 259 Backspace, 335 keypad Enter).
 */
public record KeyEvent(int key, int scancode, int modifiers) {
}
