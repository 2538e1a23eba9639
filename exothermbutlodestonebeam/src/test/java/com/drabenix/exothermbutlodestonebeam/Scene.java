package com.drabenix.exothermbutlodestonebeam;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.waypoints.TrackedWaypoint;

/**
 * Test helper. run() starts the stand-in game from the test; the other methods set a scene from
 * inside the game, where the input class runs.
 */
public final class Scene {
  private Scene() {}

  /** Starts the game with the mod through the given loader; the input class plays the player. */
  public static String run(String loader, Path gameDir, Class<? extends Consumer<Runnable>> input) {
    return Main.run(loader, gameDir, input.getName());
  }

  public static Minecraft mc() {
    return Minecraft.getInstance();
  }

  public static GlobalPos at(ResourceKey<Level> dimension, int x, int y, int z) {
    return GlobalPos.of(dimension, new BlockPos(x, y, z));
  }

  /** A named compass linked to a lodestone placed at x, y, z of the player's level. */
  public static ItemStack linked(String name, int x, int y, int z) {
    mc().level.setBlock(new BlockPos(x, y, z), Blocks.LODESTONE);
    return compass(name, at(mc().level.dimension(), x, y, z));
  }

  public static ItemStack compass(String name, GlobalPos target) {
    ItemStack stack = new ItemStack(Items.COMPASS);
    stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(target), true));
    stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
    return stack;
  }

  public static ItemStack bundleOf(ItemStack... items) {
    ItemStack bundle = new ItemStack(Items.BUNDLE);
    bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(
        List.of(items).stream().map(ItemStackTemplate::of).toList()));
    return bundle;
  }

  public static void hold(ItemStack stack) {
    mc().player.setItemInHand(InteractionHand.MAIN_HAND, stack);
  }

  public static void carry(ItemStack stack) {
    mc().player.getInventory().add(stack);
  }

  public static List<TrackedWaypoint> waypoints() {
    return List.copyOf(mc().player.connection.getWaypointManager().waypoints());
  }
}
