// Stand-in (stubs/) for the game's Player: inventory, ender chest, death place, game mode and what
// the player hears and reads (recorded so a run can read them).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public record PlayedSound(SoundEvent sound, float volume, float pitch) {}

    private final Inventory inventory = new Inventory();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    private Optional<GlobalPos> lastDeathLocation = Optional.empty();
    public boolean creative;
    public boolean spectator;
    public int permissionLevel;
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    public final List<Component> systemMessages = new ArrayList<>();

    protected Player(Level level, UUID uuid) {
        super(level, uuid);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChest;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else inventory.offhand = stack;
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.offhand;
    }

    public Optional<GlobalPos> getLastDeathLocation() {
        return lastDeathLocation;
    }

    public void setLastDeathLocation(Optional<GlobalPos> place) {
        lastDeathLocation = place;
    }

    public boolean isCreative() {
        return creative;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean canUseGameMasterBlocks() {
        return creative && permissionLevel >= 2;
    }

    /**
     * Nothing is heard in this stub, unlike the game, where this plays the sound in the level at
     * the player's position.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, volume, pitch));
    }

    /**
     * Messages are only stored in this stub; the game shows them to the player.
     */
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }
}
