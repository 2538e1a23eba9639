// Stand-in (stubs/) for the game's Item: an item type with its id.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final Identifier id;

    /**
     * The game's Item is built from item properties; this stub takes the id directly.
     */
    public Item(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }

    public String getDescriptionId() {
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
