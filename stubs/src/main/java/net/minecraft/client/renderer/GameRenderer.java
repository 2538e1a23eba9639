// Stand-in (stubs/) for the game's GameRenderer: one frame is the level's submitted features plus
// the open screen's drawing, both recorded and kept as the last frame.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.joml.Quaternionf;

public class GameRenderer {
    public LevelRenderState lastState;
    public SubmitNodeCollector lastCollector = new SubmitNodeCollector();
    public GuiGraphicsExtractor lastGui;
    public boolean closed;

    public void render(Minecraft mc) {
        LevelRenderState state = new LevelRenderState();
        if (mc.player != null) {
            // The eye position is taken as is, while the game's camera interpolates it by the
            // partial tick.
            state.cameraRenderState.pos = mc.player.getEyePosition();
            state.cameraRenderState.orientation = new Quaternionf()
                    .rotationYXZ((float) Math.toRadians(180 - mc.player.getYRot()), (float) Math.toRadians(-mc.player.getXRot()), 0);
        }
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (mc.level != null) mc.levelRenderer.submitFeatures(state, collector, false);
        lastState = state;
        lastCollector = collector;
        Screen screen = mc.gui.screen();
        if (screen != null) {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor();
            screen.extractRenderState(g, (int) mc.mouseX, (int) mc.mouseY, 0F);
            lastGui = g;
        } else {
            lastGui = null;
        }
    }

    /**
     * This only sets a flag, while the game frees its resources.
     */
    public void close() {
        closed = true;
    }
}
