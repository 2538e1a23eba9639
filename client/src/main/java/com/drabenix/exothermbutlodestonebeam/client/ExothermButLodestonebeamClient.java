/*
 * Draws a tall, translucent, coloured pillar above each lodestone target found in the player's
 * main hand or off hand, and opens LodestoneBeamScreen when the bound key is pressed. During level
 * extraction, targets from both hands are gathered through LodestoneScanner, handed to
 * LodestoneBiomes.scout, and filtered down to the player's current dimension. The result is stored
 * in the beams field. The later render callback reads that field, writes six quads per beam into a
 * shared staged vertex buffer in camera-relative space, uploads it, and issues one indexed draw
 * into the main render target. The beams field is the only state passed from extraction to
 * rendering, and the static staged buffer is released only through close().
 */
package com.drabenix.exothermbutlodestonebeam.client;

import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneBeamScreen;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

public class ExothermButLodestonebeamClient implements ClientModInitializer {
    public static final String MOD_ID = "exothermbutlodestonebeam";

    /**
     * Half the pillar's thickness, so each pillar is 0.18 blocks wide along both X and Z, centred
     * on the block centre.
     */
    private static final float HALF_WIDTH = 0.09f;
    /**
     * Pillar length upward from the lodestone's Y. For example, a lodestone at y=64 gives a top
     * face at y=384.
     */
    private static final float BEAM_HEIGHT = 320.0f;
    /**
     * The same alpha is written to every vertex, so all pillars share one transparency whatever
     * their colour.
     */
    private static final float BEAM_ALPHA = 0.5f;

    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));
    /**
     * Defaults to the L key, listed under this mod's own key category.
     */
    private static final KeyMapping OPEN_LIST_KEY = new KeyMapping("key.exothermbutlodestonebeam.openlist", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, CATEGORY);

    /**
     * Built from the debug filled snippet with its depth-stencil state replaced by
     * Optional.empty(), and registered once when the class loads.
     */
    private static final RenderPipeline BEAM_PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath(MOD_ID, "pipeline/lodestone_beam"))
            .withDepthStencilState(Optional.empty())
            .build());
    /**
     * All ones, so vertex colours pass through unchanged.
     */
    private static final Vector4f COLOR_MODULATOR = new Vector4f(1f, 1f, 1f, 1f);
    /**
     * With a zero offset and the identity texture matrix below, writeTransform adds nothing beyond
     * the model-view matrix; the camera translation is already baked into the vertices.
     */
    private static final Vector3f MODEL_OFFSET = new Vector3f();
    private static final Matrix4f TEXTURE_MATRIX = new Matrix4f();
    /**
     * Shared by every frame: each render call appends one draw, uploads, and then calls endFrame.
     * Only close() frees it.
     */
    private static final StagedVertexBuffer STAGED_BUFFER = new StagedVertexBuffer(() -> "Lodestone Beam Buffer", 786432);

    /**
     * Replaced as a whole by extractBeams and read by renderAndDrawBeams; an empty list makes
     * rendering return at once.
     */
    private List<BeamRenderState> beams = List.of();

    @Override
    public void onInitializeClient() {
        KeyMappingHelper.registerKeyMapping(OPEN_LIST_KEY);

        LevelExtractionEvents.END_EXTRACTION.register(this::extractBeams);
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(this::renderAndDrawBeams);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every queued press, but a screen opens only when none is showing.
            // Presses made while another screen is open are consumed and dropped rather than
            // deferred.
            while (OPEN_LIST_KEY.consumeClick()) {
                if (client.gui.screen() == null) {
                    client.gui.setScreen(new LodestoneBeamScreen());
                }
            }
        });
    }

    private void extractBeams(LevelExtractionContext context) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Clearing the list when there is no player keeps pillars from an earlier session from
        // being drawn.
        if (player == null) {
            beams = List.of();
            return;
        }

        // Keyed by GlobalPos, so the same target held in both hands yields one beam. Insertion
        // order keeps main-hand targets first.
        Map<GlobalPos, LodestoneScanner.Found> held = new LinkedHashMap<>();
        LodestoneScanner.collect(player.getMainHandItem(), held);
        LodestoneScanner.collect(player.getOffhandItem(), held);

        List<BeamRenderState> found = new ArrayList<>(held.size());
        for (GlobalPos target : held.keySet()) {
            // Runs for every held target, including those in other dimensions, because it comes
            // before the dimension check.
            LodestoneBiomes.scout(target);
            if (!target.dimension().equals(player.level().dimension())) continue;
            BlockPos pos = target.pos();
            // Only the block coordinates and the packed colour are kept; the pillar is centred
            // later.
            found.add(new BeamRenderState(pos.getX(), pos.getY(), pos.getZ(), LodestoneColors.get(target)));
        }
        this.beams = found;
    }

    private void renderAndDrawBeams(LevelRenderContext context) {
        if (beams.isEmpty()) return;

        VertexFormat formatBinding = BEAM_PIPELINE.getVertexFormatBinding(0);
        assert formatBinding != null;

        PrimitiveTopology primitive = BEAM_PIPELINE.getPrimitiveTopology();
        // A vertex-sorting rule from the current projection type is passed only when the pipeline
        // draws quads; otherwise null is passed.
        StagedVertexBuffer.Draw draw = STAGED_BUFFER.appendDraw(formatBinding, primitive,
                primitive == PrimitiveTopology.QUADS
                        ? RenderSystem.getProjectionType().vertexSorting()
                        : null);

        PoseStack matrices = context.poseStack();
        Vec3 camera = context.levelState().cameraRenderState.pos;

        matrices.pushPose();
        // Moves world coordinates into camera-relative space. For example, a pillar centre at
        // x=100.5 seen from a camera at x=98 is emitted at x=2.5.
        matrices.translate(-camera.x, -camera.y, -camera.z);
        // addVertex applies this matrix to each position, so the push/pop only limits the
        // translation to these vertices.
        Matrix4f matrix4f = matrices.last().pose();

        VertexConsumer builder = STAGED_BUFFER.getVertexBuilder(draw);
        for (BeamRenderState beam : beams) {
            // Adding 0.5 to x and z centres the pillar on the block instead of its corner.
            renderPillar(matrix4f, builder,
                    beam.x() + 0.5f, beam.y(), beam.z() + 0.5f,
                    beam.color());
        }
        matrices.popPose();

        // Upload must follow all addVertex calls so the GPU copy holds every pillar of this frame.
        STAGED_BUFFER.upload();

        StagedVertexBuffer.ExecuteInfo info = STAGED_BUFFER.getExecuteInfo(draw);
        // A null result means this draw has nothing to execute, so no render pass is opened.
        if (info != null) {
            draw(Minecraft.getInstance(), info, BEAM_PIPELINE);
        }

        // Called even when nothing was drawn, so each frame's appendDraw is paired with endFrame.
        STAGED_BUFFER.endFrame();
    }

    /**
     * Unpacks the colour as 0xRRGGBB, ignoring the top byte; for example, 0xFF8000 gives r=1,
     * g≈0.502 and b=0. Then emits 24 vertices, four per face for six faces, ordered to suit the
     * QUADS topology.
     */
    private void renderPillar(Matrix4fc positionMatrix, VertexConsumer buffer, float centerX, float baseY, float centerZ, int color) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        float minX = centerX - HALF_WIDTH, maxX = centerX + HALF_WIDTH;
        float minZ = centerZ - HALF_WIDTH, maxZ = centerZ + HALF_WIDTH;
        float maxY = baseY + BEAM_HEIGHT;

        // Front (+z)
        buffer.addVertex(positionMatrix, minX, baseY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, baseY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, maxY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, minX, maxY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        // Back (-z)
        buffer.addVertex(positionMatrix, maxX, baseY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, minX, baseY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, minX, maxY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, maxY, minZ).setColor(r, g, b, BEAM_ALPHA);
        // Left (-x)
        buffer.addVertex(positionMatrix, minX, baseY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, minX, baseY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, minX, maxY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, minX, maxY, minZ).setColor(r, g, b, BEAM_ALPHA);
        // Right (+x)
        buffer.addVertex(positionMatrix, maxX, baseY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, baseY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, maxY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, maxY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        // Top
        buffer.addVertex(positionMatrix, minX, maxY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, maxY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, maxY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, minX, maxY, minZ).setColor(r, g, b, BEAM_ALPHA);
        // Bottom
        buffer.addVertex(positionMatrix, minX, baseY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, baseY, minZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, maxX, baseY, maxZ).setColor(r, g, b, BEAM_ALPHA);
        buffer.addVertex(positionMatrix, minX, baseY, maxZ).setColor(r, g, b, BEAM_ALPHA);
    }

    /**
     * Writes the per-draw transform uniform, then records a single indexed draw of the staged
     * vertices into the main render target.
     */
    private static void draw(Minecraft client, StagedVertexBuffer.ExecuteInfo info, RenderPipeline pipeline) {
        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
                RenderSystem.getModelViewMatrixCopy(), COLOR_MODULATOR, MODEL_OFFSET, TEXTURE_MATRIX
        );

        RenderTarget mainTarget = client.gameRenderer.mainRenderTarget();
        GpuTextureView colorTexture = mainTarget.getColorTextureView();
        assert colorTexture != null;

        // The empty clear colour and clear depth leave the main target's existing contents in
        // place, so pillars are drawn over the world already rendered. The depth view is attached
        // as well.
        try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> MOD_ID + " beam", colorTexture, Optional.empty(), mainTarget.getDepthTextureView(), OptionalDouble.empty())) {
            renderPass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("DynamicTransforms", dynamicTransforms);
            renderPass.setVertexBuffer(0, info.vertexBuffer().slice());
            renderPass.setIndexBuffer(info.indexBuffer(), info.indexType());
            // One instance, using the index range and base vertex that the staged buffer reported
            // for this draw.
            renderPass.drawIndexed(info.indexCount(), 1, info.firstIndex(), info.baseVertex(), 0);
        }
    }

    /**
     * Frees the shared staged buffer; no render call may run after this.
     */
    public static void close() {
        STAGED_BUFFER.close();
    }

    /**
     * Block coordinates of the lodestone plus a packed RGB colour from LodestoneColors.
     */
    private record BeamRenderState(int x, int y, int z, int color) {
    }
}
