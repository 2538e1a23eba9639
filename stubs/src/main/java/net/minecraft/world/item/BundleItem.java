// Stand-in (stubs/) for the game's BundleItem: using it drops its contents.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.Level;

public class BundleItem extends Item {
    public BundleItem(Identifier id) {
        super(id);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack bundle = player.getItemInHand(hand);
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null || contents.isEmpty()) return InteractionResult.FAIL;
        dropContent(level, player, bundle);
        return InteractionResult.SUCCESS;
    }

    /** Empties the whole bundle into the level at the player's feet. */
    public void dropContent(Level level, Player player, ItemStack bundle) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null) return;
        // Each item is placed in the level at the player's position; the game has the player throw
        // them and plays a drop sound.
        contents.items().forEach(t -> level.drop(t.create(), player.position()));
        bundle.set(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
    }

    /** Drops the last item only; false when there was none. */
    public boolean dropContent(ItemStack bundle, Player player) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null || contents.isEmpty()) return false;
        List<ItemStackTemplate> rest = new ArrayList<>(contents.items());
        ItemStackTemplate last = rest.remove(rest.size() - 1);
        player.level().drop(last.create(), player.position());
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(rest));
        return true;
    }

    /** Held use drops one item per tick. */
    public void onUseTick(Level level, LivingEntity entity, ItemStack bundle, int remainingTicks) {
        if (entity instanceof Player player) dropContent(bundle, player);
    }
}
