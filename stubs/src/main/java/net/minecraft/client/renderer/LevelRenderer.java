// Stand-in (stubs/) for the game's LevelRenderer: a frame's features go to the collector.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderer {
    public void submitFeatures(LevelRenderState state, SubmitNodeCollector collector, boolean hasOutline) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.loaderHooks != null) mc.loaderHooks.submitGeometry(state, collector);
    }
}
