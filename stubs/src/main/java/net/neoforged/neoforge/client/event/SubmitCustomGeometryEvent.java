// Stand-in (stubs/) for NeoForge's SubmitCustomGeometryEvent: fired while the level's features are submitted.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class SubmitCustomGeometryEvent extends Event {
    private final LevelRenderState state;
    private final SubmitNodeCollector collector;

    public SubmitCustomGeometryEvent(LevelRenderState state, SubmitNodeCollector collector) {
        this.state = state;
        this.collector = collector;
    }

    public LevelRenderState getLevelRenderState() {
        return state;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return collector;
    }
}
