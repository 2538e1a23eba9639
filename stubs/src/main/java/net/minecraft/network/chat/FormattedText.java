// Stand-in (stubs/) for the game's FormattedText: only what the mod and the start call.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
