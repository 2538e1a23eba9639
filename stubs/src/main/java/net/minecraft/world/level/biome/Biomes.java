// Stand-in (stubs/) for the game's Biomes: a few keys.
package net.minecraft.world.level.biome;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final Identifier REGISTRY = Identifier.withDefaultNamespace("worldgen/biome");
    public static final ResourceKey<Biome> PLAINS = of("plains");
    public static final ResourceKey<Biome> DESERT = of("desert");
    public static final ResourceKey<Biome> CHERRY_GROVE = of("cherry_grove");
    public static final ResourceKey<Biome> NETHER_WASTES = of("nether_wastes");
    public static final ResourceKey<Biome> THE_END = of("the_end");

    private Biomes() {}

    private static ResourceKey<Biome> of(String path) {
        return ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(path));
    }
}
