// Stand-in (stubs/) for NeoForge's mod loading on the client: constructs the @Mod classes with a
// mod bus and their container, and fires the events that NeoForge patches into the game.
package net.neoforged.fml;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

public class ModLoader implements Minecraft.LoaderHooks {
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    /**
     * One mod bus is shared by every mod this stub constructs; in NeoForge each mod container has
     * its own bus.
     */
    private final IEventBus modBus = BusBuilder.builder().build();

    public ModLoader(List<String> modClasses) throws Throwable {
        for (String name : modClasses) {
            Class<?> type = Class.forName(name);
            String id = type.getAnnotation(Mod.class).value();
            ModContainer container = CONTAINERS.computeIfAbsent(id, ModContainer::new);
            try {
                // Only a public constructor taking (IEventBus, ModContainer) is accepted here;
                // NeoForge also injects other parameter sets, such as none or one with Dist.
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    @Override
    public void registerKeyMappings(Options options) {
        modBus.post(new RegisterKeyMappingsEvent(options));
    }

    @Override
    public List<String> namespaces() {
        return new ArrayList<>(CONTAINERS.keySet());
    }

    @Override
    public void afterTick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void submitGeometry(LevelRenderState state, SubmitNodeCollector collector) {
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, collector));
    }

    /** The mod list's "Config" button: opens the mod's registered config screen over the current one. */
    public static void openConfigScreen(String modId) {
        ModContainer container = CONTAINERS.get(modId);
        Minecraft mc = Minecraft.getInstance();
        Screen parent = mc.gui.screen();
        container.getCustomExtension(IConfigScreenFactory.class)
                .ifPresent(f -> mc.gui.setScreen(f.createScreen(container, parent)));
    }
}
