/*
 * Stops a bundle from being used or emptied on the client while it carries a lodestone-tracked
 * item. The item can sit directly in the bundle, in a container item inside it, or in a bundle
 * nested one level down. Each injection runs at the head of a BundleItem method and first checks
 * that client classes exist. It then asks exotherm$hasLodestone and, on a match, cancels the
 * vanilla call or gives it a fixed result.
 */
package com.drabenix.exothermbutlodestonebeam.client.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BundleItem.class)
public class BundleItemMixin {

    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by sample-dev CC-BY-ND-4.0";

    
    /**
     * Probes for the client main class by name, so a dedicated server, which lacks it, returns
     * false. The lookup runs again on every injected call; nothing is cached.
     */
    private static boolean isClient() {
        try {
            Class.forName("net.minecraft.client.Minecraft");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Searches three depths and returns true at the first match: each top-level item, the first 27
     * slots of any container component on it, and each entry of a bundle inside it. Deeper nesting
     * is not searched, and a stack with no bundle component yields false.
     */
    private boolean exotherm$hasLodestone(ItemStack bundle) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null) {
            return false;
        }
        
        for (ItemStackTemplate tmpl : contents.items()) {
            ItemStack stack = tmpl.create();
            
            if (stack.has(DataComponents.LODESTONE_TRACKER)) {
                return true;
            }
            
            ItemContainerContents innerContainer = stack.get(DataComponents.CONTAINER);
            if (innerContainer != null) {
                // The list is pre-filled with EMPTY so copyInto can write into fixed slots, and
                // empty slots are then skipped by the isEmpty test below.
                var copy = NonNullList.withSize(27, ItemStack.EMPTY);
                innerContainer.copyInto(copy);
                for (ItemStack inner : copy) {
                    if (!inner.isEmpty() && inner.has(DataComponents.LODESTONE_TRACKER)) {
                        return true;
                    }
                }
            }
            
            BundleContents innerBundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (innerBundle != null) {
                for (ItemStackTemplate innerTemplate : innerBundle.items()) {
                    if (innerTemplate.create().has(DataComponents.LODESTONE_TRACKER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returning PASS from the cancellable head ends use before vanilla runs, so the click does
     * nothing for this bundle.
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void exotherm$blockLodestoneUse(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (!isClient()) return;
        
        ItemStack held = player.getItemInHand(hand);
        // Only the plain Items.BUNDLE stack goes on to the lodestone check. Any other item that
        // reaches BundleItem.use returns here and runs unchanged.
        if (!held.is(Items.BUNDLE)) return;

        if (exotherm$hasLodestone(held)) {
            cir.setReturnValue(InteractionResult.PASS);
        }
    }

    /**
     * Cancelling the void overload skips the whole drop, so the bundle keeps its contents.
     */
    @Inject(method = "dropContent(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), cancellable = true)
    private void exotherm$blockDrop(Level level, Player player, ItemStack bundle, CallbackInfo ci) {
        if (!isClient()) return;
        if (exotherm$hasLodestone(bundle)) {
            ci.cancel();
        }
    }

    /**
     * Reporting false makes callers treat the drop as not having happened.
     */
    @Inject(method = "dropContent(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;)Z", at = @At("HEAD"), cancellable = true)
    private void exotherm$blockDropSingle(ItemStack bundle, Player player, CallbackInfoReturnable<Boolean> cir) {
        if (!isClient()) return;
        if (exotherm$hasLodestone(bundle)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Cancels the per-tick handler while the bundle is held in use. Entities that are not players
     * fall through to vanilla.
     */
    @Inject(method = "onUseTick", at = @At("HEAD"), cancellable = true)
    private void exotherm$blockUseTick(Level level, LivingEntity entity, ItemStack bundle, int remainingTicks, CallbackInfo ci) {
        if (!isClient()) return;
        
        if (!(entity instanceof Player player)) return;
        if (exotherm$hasLodestone(bundle)) {
            ci.cancel();
        }
    }
}
