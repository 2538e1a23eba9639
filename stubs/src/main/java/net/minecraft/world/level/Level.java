// Stand-in (stubs/) for the game's Level: a dimension with placed blocks, a loaded area around a
// centre, biomes per chunk column, and the items dropped into it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final Identifier DIMENSION_REGISTRY = Identifier.withDefaultNamespace("dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_end"));

    public record Dropped(ItemStack stack, Vec3 at) {}

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, Block> blocks = new HashMap<>();
    private final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();
    public final List<Dropped> dropped = new ArrayList<>();
    private BlockPos loadedCentre = new BlockPos(0, 0, 0);
    public int loadedRadiusChunks = 8;
    public ResourceKey<Biome> defaultBiome = Biomes.PLAINS;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public void setLoadedCentre(BlockPos centre) {
        loadedCentre = centre;
    }

    /**
     * Loaded here means a square of chunks around the centre, not the game's chunk-source check:
     * with the centre at 0 and radius 8, x = 143 is chunk 8 and loaded, while x = 144 is chunk 9
     * and not.
     */
    public boolean isLoaded(BlockPos pos) {
        return Math.abs((pos.getX() >> 4) - (loadedCentre.getX() >> 4)) <= loadedRadiusChunks
                && Math.abs((pos.getZ() >> 4) - (loadedCentre.getZ() >> 4)) <= loadedRadiusChunks;
    }

    public void setBlock(BlockPos pos, Block block) {
        if (block == Blocks.AIR) blocks.remove(pos);
        else blocks.put(pos, block);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR).defaultBlockState();
    }

    public void setBiome(BlockPos pos, ResourceKey<Biome> biome) {
        biomes.put(pos.chunk(), biome);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // The game keys biomes at a finer grain than a whole chunk, so neighbouring positions can
        // differ there but not here.
        return new Holder<>(biomes.getOrDefault(pos.chunk(), defaultBiome));
    }

    public void drop(ItemStack stack, Vec3 at) {
        dropped.add(new Dropped(stack, at));
    }
}
