// Stand-in (stubs/) for the game's BuiltInRegistries: the sound registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        SoundEvents.bootstrap(SOUND_EVENT);
    }

    private BuiltInRegistries() {}
}
