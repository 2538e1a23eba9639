// Stand-in (stubs/) for the game's LevelRenderState.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
