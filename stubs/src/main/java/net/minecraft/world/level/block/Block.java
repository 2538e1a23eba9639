// Stand-in (stubs/) for the game's Block.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Identifier id;
    private final BlockState defaultState = new BlockState(this);

    public Block(Identifier id) {
        this.id = id;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * The game prints Block{id}; this prints the bare id.
     */
    @Override
    public String toString() {
        return id.toString();
    }
}
