// Stand-in (stubs/) for the game's DataComponentType: a typed key for item data.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
