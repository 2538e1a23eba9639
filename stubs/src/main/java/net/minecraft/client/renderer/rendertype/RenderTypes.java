// Stand-in (stubs/) for the game's RenderTypes.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    /**
     * This type holds only a name, with no pipeline.
     */
    private static final RenderType DEBUG_FILLED_BOX = new RenderType("debug_filled_box");

    private RenderTypes() {}

    public static RenderType debugFilledBox() {
        return DEBUG_FILLED_BOX;
    }
}
