// Stand-in for the game's CharacterEvent (stubs/): only what the mod and the start call.
package net.minecraft.client.input;

/**
 * A typed character, given as a Unicode code point.
 */
public record CharacterEvent(int codepoint, int modifiers) {
}
