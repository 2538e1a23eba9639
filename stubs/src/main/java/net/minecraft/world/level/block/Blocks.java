// Stand-in (stubs/) for the game's Blocks: the blocks the mod and the tests name.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = new Block(Identifier.withDefaultNamespace("air"));
    public static final Block STONE = new Block(Identifier.withDefaultNamespace("stone"));
    public static final Block LODESTONE = new Block(Identifier.withDefaultNamespace("lodestone"));

    private Blocks() {}
}
