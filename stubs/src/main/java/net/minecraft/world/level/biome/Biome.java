// Stand-in (stubs/) for the game's Biome: only used as a key type.
package net.minecraft.world.level.biome;

public final class Biome {
    private Biome() {}
}
