// Stand-in (stubs/) for the game's SoundEvents: the sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

/**
 * Note block sounds are plain SoundEvent values in this stub, whereas the game declares them as
 * registry holders.
 */
public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent NOTE_BLOCK_CHIME = of("block.note_block.chime");
    public static final SoundEvent NOTE_BLOCK_PLING = of("block.note_block.pling");
    public static final SoundEvent BEACON_ACTIVATE = of("block.beacon.activate");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent UI_TOAST_IN = of("ui.toast.in");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");
    public static final SoundEvent ENDER_PEARL_THROW = of("entity.ender_pearl.throw");
    public static final SoundEvent ENDERMAN_TELEPORT = of("entity.enderman.teleport");

    private SoundEvents() {}

    private static SoundEvent of(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }

    public static void bootstrap(Registry<SoundEvent> registry) {
        for (SoundEvent e : new SoundEvent[] {EXPERIENCE_ORB_PICKUP, NOTE_BLOCK_CHIME, NOTE_BLOCK_PLING, BEACON_ACTIVATE,
                PLAYER_LEVELUP, UI_TOAST_IN, UI_TOAST_CHALLENGE_COMPLETE, ENDER_PEARL_THROW, ENDERMAN_TELEPORT}) {
            registry.register(e.location(), e);
        }
    }
}
