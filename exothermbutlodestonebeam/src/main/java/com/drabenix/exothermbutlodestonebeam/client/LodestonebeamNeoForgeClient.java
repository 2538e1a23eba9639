/*
 * Connects the loader-independent core to NeoForge's event system. The constructor registers the
 * config-screen factory, subscribes the key-registration listener on the mod bus and the tick and
 * geometry listeners on the game bus. Each listener only forwards to LodestonebeamCore, whose tick
 * needs the keybind created and registered first.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneBeamScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge client entry point: wires the config screen, the keybind and
 * the tick and geometry hooks to LodestonebeamCore.
 */
@Mod(value = LodestonebeamCore.MOD_ID, dist = Dist.CLIENT)
public final class LodestonebeamNeoForgeClient {

    @SuppressWarnings("unused")
    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by example-author CC-BY-ND-4.0";

    public LodestonebeamNeoForgeClient(IEventBus modBus, ModContainer container) {
        // "Config" button in the mod list -> the target-list screen.
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (c, parent) -> new LodestoneBeamScreen());

        modBus.addListener(this::registerKeys);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(this::onSubmitGeometry);

        LodestonebeamCore.LOGGER.info("[EXOTHERM-BUT-LODESTONEBEAM] loaded, holding a linked compass draws its beam");
    }

    private void registerKeys(RegisterKeyMappingsEvent event) {
        // initKeys creates OPEN_LIST_KEY; without this call the field is still null here and in
        // tick's consumeClick loop.
        LodestonebeamCore.initKeys();
        event.register(LodestonebeamCore.OPEN_LIST_KEY);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        // Runs even without a player, so the core can clear beams, waypoints and arrival state.
        LodestonebeamCore.tick(Minecraft.getInstance());
    }

    private void onSubmitGeometry(SubmitCustomGeometryEvent event) {
        // The render state supplies camera position and orientation; the collector receives
        // pillars and labels.
        LodestonebeamCore.submitBeams(event.getLevelRenderState(), event.getSubmitNodeCollector());
    }
}
