// Stand-in (stubs/) for the game's SoundEvent.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {}
