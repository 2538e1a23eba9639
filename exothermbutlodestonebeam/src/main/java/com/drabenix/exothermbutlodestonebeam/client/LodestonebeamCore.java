package com.drabenix.exothermbutlodestonebeam.client;

import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneBeamScreen;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-agnostic core of the mod: the keybind, the per-tick job (beam
 * list + key handling + arrival tracking), and the beam renderer.
 *
 * The loader glue only has to: register the keybind once at mod init,
 * then from its own client-tick hook call tick(client), and from its own
 * "draw custom geometry" hook call submitBeams(state, collector).
 * Everything else lives here.
 */
public final class LodestonebeamCore {

    @SuppressWarnings("unused")
    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by example-author CC-BY-ND-4.0";

    public static final String MOD_ID = "exothermbutlodestonebeam";
    public static final Logger LOGGER = LoggerFactory.getLogger("EXOTHERM-BUT-LODESTONEBEAM");

    private static final float HALF_WIDTH = 0.09F;
    private static final float BEAM_HEIGHT = 320F;
    private static final float BEAM_ALPHA = 0.5F;

    public static KeyMapping OPEN_LIST_KEY;

    private LodestonebeamCore() {}

    /**
     * Creates the mapping that tick() dereferences without a null check, so this must run before
     * the first client tick. The loader glue also registers OPEN_LIST_KEY right after this call.
     */
    public static void initKeys() {
        // Register the keybind under Exotherm's controls category
        // ("exotherm:main"), registering that category here if it does not
        // exist yet. Default key is L.
        KeyMapping.Category cat = exothermCategory();
        InputConstants.Type type = resolveKeyboardType();
        OPEN_LIST_KEY =
                new KeyMapping(
                        "key.exothermbutlodestonebeam.openlist", type, GLFW.GLFW_KEY_L, cat);
    }

    /** Exotherm's own controls category when present, else registers it. */
    public static KeyMapping.Category exothermCategory() {
        // The mapping joins Exotherm's "exotherm:main" category. Looking it up first lets both
        // mods share a single category instead of each registering it.
        Identifier id = Identifier.fromNamespaceAndPath("exotherm", "main");
        KeyMapping.Category found = findCategory(id);
        if (found != null) return found;
        // Register it - AND catch the race. Exotherm can register the same id
        // between findCategory() and register(); re-find that instead of crashing.
        try {
            // The catch covers another register() of the same id landing after the lookup. If the
            // re-lookup still finds nothing, the exception had some other cause, so it is
            // rethrown.
            return KeyMapping.Category.register(id);
        } catch (IllegalArgumentException already) {
            found = findCategory(id);
            if (found != null) return found;
            throw already;
        }
    }

    /**
     * Look up a Category by id from the global sort-order list, or null.
     * Categories whose id() throws are skipped.
     */
    private static KeyMapping.Category findCategory(Identifier id) {
        // This is null when the field is absent or unreadable. The category then counts as not
        // found and exothermCategory() falls through to register().
        List<KeyMapping.Category> order = sortOrder();
        if (order == null) return null;
        for (KeyMapping.Category c : order) {
            try {
                // A throwing id() is caught for this element only, so one broken category cannot
                // hide a match later in the list.
                if (!c.id().equals(id)) continue;
                return c;
            } catch (Throwable ignored) {
                // failing id() on some other category - skip it
            }
        }
        return null;
    }

    // Reflective handle to KeyMapping.Category.SORT_ORDER, probed once.
    private static Field categorySortOrderField = null;
    private static boolean categorySortOrderProbed = false;

    private static List<KeyMapping.Category> sortOrder() {
        if (!categorySortOrderProbed) {
            // The flag is set before probing, so a missing field is looked up only once. Every
            // later call then returns null straight away.
            categorySortOrderProbed = true;
            try {
                categorySortOrderField = KeyMapping.Category.class.getDeclaredField("SORT_ORDER");
                categorySortOrderField.setAccessible(true);
            } catch (NoSuchFieldException absent) {
                categorySortOrderField = null; // no category list on this version
            }
        }
        if (categorySortOrderField == null) return null;
        try {
            // SORT_ORDER is static, hence the null receiver. The cast is unchecked; elements are
            // trusted to be Categories.
            return (List<KeyMapping.Category>) categorySortOrderField.get(null);
        } catch (ReflectiveOperationException failed) {
            return null;
        }
    }

    /**
     * Resolve a keyboard InputConstants.Type without naming it directly.
     * The identifier varies by version, so probe candidate names and fall
     * back to the first non-mouse type.
     */
    private static InputConstants.Type resolveKeyboardType() {
        // First pass takes an exact match against the known keyboard names. Second pass takes the
        // first non-MOUSE constant in declaration order. The exception is thrown only if every
        // constant is MOUSE.
        for (InputConstants.Type t : InputConstants.Type.values()) {
            String n = t.name();
            if (n.equals("KEYBOARD") || n.equals("KEYSYM")
                    || n.equals("KEYCODE") || n.equals("KEY")) {
                return t;
            }
        }
        for (InputConstants.Type t : InputConstants.Type.values()) {
            if (!t.name().equals("MOUSE")) {
                return t;
            }
        }
        throw new IllegalStateException("no keyboard type");
    }

    /**
     * Replaced whole each tick and never mutated. It starts empty, so submitBeams draws nothing
     * before the first tick.
     */
    private static List<BeamRenderState> beams = List.of();

    /** Called once per client tick from the loader's tick hook. */
    public static void tick(Minecraft client) {
        extractBeams();
        while (OPEN_LIST_KEY.consumeClick()) {
            // Open the list unless SOME GUI already owns the screen (a chest,
            // a menu, or even another mod's config screen) - never stack ours
            // on top of another mod's screen.
            if (client.gui.screen() == null) {
                client.gui.setScreen(new LodestoneBeamScreen());
            }
        }
        // Track lodestone arrival for the local player; reset without one.
        if (client.player instanceof LocalPlayer lp) {
            LodestoneArrival.tick(lp);
        } else {
            LodestoneArrival.reset();
        }
    }

    /** Vanilla ender chest only. */
    private static boolean isEnderChest(ItemStack stack) {
        return !stack.isEmpty() && stack.is(Items.ENDER_CHEST);
    }

    /**
     * Collect linked compasses from both hands and, while an ender chest
     * is held, from the ender chest contents.
     */
    private static void extractBeams() {
        // With no player, beams and waypoints are both cleared, so nothing stale is drawn or kept
        // after leaving a world.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            beams = List.of();
            LodestoneWaypoints.clearAll();
            return;
        }

        // Unique by target, keeping the first sample stack so the beam
        // color can match a held compass's custom tint if one exists.
        Map<GlobalPos, LodestoneScanner.Found> held = new LinkedHashMap<>();
        // All sources feed one map in the order main hand, offhand, then ender chest slots.
        // LinkedHashMap keeps that order for the beams and the waypoints.
        LodestoneScanner.collect(player.getMainHandItem(), held, player, 0);
        LodestoneScanner.collect(player.getOffhandItem(), held, player, 0);

        // Only pay the ender-chest cost when one is actually in hand.
        if (isEnderChest(player.getMainHandItem())
                || isEnderChest(player.getOffhandItem())) {
            // Any failure keeps whatever was collected before it, including slots read before the
            // throw.
            try {
                PlayerEnderChestContainer ender = player.getEnderChestInventory();
                for (int slot = 0; slot < ender.getContainerSize(); slot++) {
                    LodestoneScanner.collect(ender.getItem(slot), held, player, 0);
                }
            } catch (Throwable ignored) {
                // reading the ender chest failed - hands are still covered
            }
        }

        // Beams and waypoints: visible, in-dimension targets only (world
        // coords are meaningless across dimensions).
        List<BeamRenderState> found = new ArrayList<>(held.size());
        // Filled in step with found, so waypoints follow exactly the same hidden and dimension
        // filters as beams.
        List<LodestoneScanner.Found> activeWaypoints = new ArrayList<>(held.size());
        for (Map.Entry<GlobalPos, LodestoneScanner.Found> e : held.entrySet()) {
            GlobalPos target = e.getKey();
            if (LodestoneVisibility.isHidden(target)) {
                continue; // hidden entry: no beam
            }
            // Runs before the dimension check, so targets in other dimensions are still scouted
            // even though they get no beam.
            LodestoneBiomes.scout(target); // biome hint for the target
            if (!target.dimension().equals(player.level().dimension())) {
                continue; // no beam across dimensions
            }
            BlockPos pos = target.pos();
            // Target name for the label: the sample item's hover name.
            Component name = e.getValue().sample().getHoverName();
            found.add(new BeamRenderState(pos.getX(), pos.getY(), pos.getZ(),
                    LodestoneColors.getForStack(target, e.getValue().sample()), name));
            activeWaypoints.add(e.getValue());
        }
        beams = found;
        if (player instanceof LocalPlayer lp) {
            LodestoneWaypoints.update(activeWaypoints, lp);
        } else {
            LodestoneWaypoints.update(activeWaypoints);
        }
    }

    /**
     * Masks off the alpha byte, e.g. 0x80FF8800 becomes 0xFF8800. A null or empty sample falls
     * back to the per-target color.
     */
    public static int displayColor(GlobalPos target, ItemStack sample) {
        if (sample == null || sample.isEmpty()) {
            return LodestoneColors.get(target) & 0xFFFFFF;
        }
        return LodestoneColors.getForStack(target, sample) & 0xFFFFFF;
    }

    /**
     * Draws one translucent square pillar per held, in-dimension lodestone,
     * then a camera-facing name label per beam. Labels are drawn through
     * terrain, in the beam's color, so they double as a color key.
     */
    public static void submitBeams(LevelRenderState state, SubmitNodeCollector collector) {
        if (beams.isEmpty()) {
            return;
        }

        Vec3 camera = state.cameraRenderState.pos;
        PoseStack matrices = new PoseStack();
        matrices.pushPose();
        // Vertices are given in world coordinates; shifting by minus the camera makes them
        // camera-relative.
        matrices.translate(-camera.x, -camera.y, -camera.z);

        // far-distance LOD: a lodestone past the threshold is drawn from a
        // proxy point slid along the camera->lodestone ray to a fixed
        // distance, with its scale blended between the real and proxy
        // distance. Thresholds track the user's render distance.
        float proxyDist = 120F;
        // Chunks times 16 gives blocks, e.g. 32 chunks gives 512 blocks, times 0.9 gives 460.8,
        // raised to 500. The threshold is never below 500.
        double renderDistBlocks = Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0;
        double farProxyThreshold = Math.max(500, renderDistBlocks * 0.9);

        for (BeamRenderState beam : beams) {
            // Reference point near the base of the lodestone block.
            Vec3 target = new Vec3(beam.x() + 0.5, beam.y() + 0.2, beam.z() + 0.5);
            // Beams grow with distance beyond 24 blocks so far ones stay visible.
            double tdist = camera.distanceTo(target);
            Vec3 renderPos;
            double rdist;

            if (tdist > farProxyThreshold) {
                // Beam far - render from proxy point near player
                double t = Math.min(1.0, (tdist - farProxyThreshold) / 100.0); // Lerp over 100 blocks past threshold
                Vec3 dir = target.subtract(camera).normalize();
                Vec3 proxy = camera.add(dir.scale(proxyDist));
                renderPos = new Vec3(
                    target.x * (1 - t) + proxy.x * t,
                    target.y * (1 - t) + proxy.y * t,
                    target.z * (1 - t) + proxy.z * t
                );
                // Blend scale between the real and the proxy distance
                double proxyScale = proxyDist / 24.0;
                double realScale = tdist / 24.0;
                double lerpScale = realScale * (1 - t) + proxyScale * t;
                // This reduces to tdist*(1-t) + 120*t. For example, 550 at t 0.5 gives 335, and
                // any t of 1 gives 120 (scale 5).
                rdist = lerpScale * 24.0;
            } else {
                renderPos = target;
                rdist = tdist;
            }

            // Size grows linearly past 24 blocks and is clamped to 1 nearer. At 48 blocks, half
            // width is 0.18 and height is 640.
            float bscale = (float) (rdist / 24.0);
            if (bscale < 1.0F) bscale = 1.0F;
            float hw = HALF_WIDTH * bscale;
            float bh = BEAM_HEIGHT * bscale;
            float px = (float) renderPos.x;
            float py = (float) renderPos.y + 0.7F;
            float pz = (float) renderPos.z;
            // These are copied into locals because the lambda must capture effectively final
            // values, and it runs later when the collector draws.
            int color = beam.color();
            collector.submitCustomGeometry(matrices, RenderTypes.debugFilledBox(),
                    (pose, buffer) -> renderPillar(pose.pose(), buffer, px, py, pz, color, hw, bh));
        }

        // Balances the push at the start; the labels open their own pose below.
        matrices.popPose();

        CameraRenderState camState = state.cameraRenderState;
        Vec3 camPos = camState.pos;
        Font font = Minecraft.getInstance().font;
        matrices.pushPose();
        matrices.translate(-camPos.x, -camPos.y, -camPos.z);

        for (BeamRenderState beam : beams) {
            // Label scales with distance (minimum 1 at 24 blocks) and uses
            // the same far-distance proxy as the pillar.
            Vec3 orig = new Vec3(beam.x() + 0.5, beam.y() + 0.2, beam.z() + 0.5);
            double tdist = camPos.distanceTo(orig);
            // Same formula as the pillar threshold. The two must stay identical or labels drift
            // off their beams.
            double labelProxyThreshold = Math.max(500, Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0 * 0.9);
            float proxyForLabel = 120F;
            Vec3 p;
            double dist;

            if (tdist > labelProxyThreshold) {
                // Use same LOD proxy as pillar
                double t = Math.min(1.0, (tdist - labelProxyThreshold) / 100.0);
                Vec3 dir = orig.subtract(camPos).normalize();
                Vec3 proxy = camPos.add(dir.scale(proxyForLabel));
                p = new Vec3(
                    orig.x * (1 - t) + proxy.x * t,
                    orig.y * (1 - t) + proxy.y * t,
                    orig.z * (1 - t) + proxy.z * t
                );
                double proxyScale = proxyForLabel / 24.0;
                double realScale = tdist / 24.0;
                double lerpScale = realScale * (1 - t) + proxyScale * t;
                dist = lerpScale * 24.0;
            } else {
                p = orig;
                dist = tdist;
            }

            float scale = (float) (dist / 24.0);
            if (scale < 1.0F) scale = 1.0F;
            // Text units are pixels; 0.031 world units per pixel at scale 1.
            float billboard = 0.031F * scale;
            if (dist > labelProxyThreshold) {
                // Enlarge labels that are still far after proxying.
                billboard *= 1.8F;
            }

            // Distance readout: prefer the real player position (camera can
            // differ in third-person), measured to the block centre and
            // rounded to whole blocks.
            Vec3 real = new Vec3(beam.x() + 0.5, beam.y() + 0.5, beam.z() + 0.5);
            LocalPlayer pl = Minecraft.getInstance().player;
            // Rounded to whole blocks. The camera position is used only when there is no player.
            int blocks = (int) Math.round(pl != null ? pl.position().distanceTo(real) : camPos.distanceTo(real));

            // Single-line label in the beam's color: "<target name> (### blocks)".
            String base = beam.name().getString();
            String labelStr = base + " (" + blocks + " blocks)";

            Component label = Component.literal(labelStr).withStyle(s -> s.withColor(beam.color()));
            FormattedCharSequence seq = label.getVisualOrderText();
            float w = font.width(seq);
            matrices.pushPose();
            // Lifted half a block above the label anchor.
            matrices.translate(p.x, p.y + 0.5, p.z);
            // Rotating by the camera orientation keeps the text facing the viewer.
            matrices.mulPose(new Matrix4f().rotation(camState.orientation));
            // Y is negated because font coordinates grow downward.
            matrices.scale(billboard, -billboard, billboard);
            // An x of -w/2 centres the line horizontally on the anchor.
            collector.submitText(matrices, -w / 2f, -8f, seq, true, Font.DisplayMode.SEE_THROUGH, 15728880, -1, 0, 0);
            matrices.popPose();
        }

        matrices.popPose();
    }

    private static void renderPillar(
            Matrix4fc positionMatrix,
            VertexConsumer buffer,
            float centerX,
            float baseY,
            float centerZ,
            int color,
            float halfWidth,
            float beamHeight
    ) {
        // Unpacks 0xRRGGBB, e.g. 0x3366FF gives 0.2, 0.4, 1.0. Alpha is fixed by BEAM_ALPHA, not
        // taken from color.
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        float a = BEAM_ALPHA;

        float minX = centerX - halfWidth;
        float maxX = centerX + halfWidth;
        float minZ = centerZ - halfWidth;
        float maxZ = centerZ + halfWidth;
        float maxY = baseY + beamHeight;

        // Four vertices per face: two sides along Z, two along X, then top and bottom.
        buffer.addVertex(positionMatrix, minX, baseY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, baseY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, maxY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, minX, maxY, maxZ).setColor(r, g, b, a);

        buffer.addVertex(positionMatrix, maxX, baseY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, minX, baseY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, minX, maxY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, maxY, minZ).setColor(r, g, b, a);

        buffer.addVertex(positionMatrix, minX, baseY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, minX, baseY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, minX, maxY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, minX, maxY, minZ).setColor(r, g, b, a);

        buffer.addVertex(positionMatrix, maxX, baseY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, baseY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, maxY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, maxY, maxZ).setColor(r, g, b, a);

        buffer.addVertex(positionMatrix, minX, maxY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, maxY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, maxY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, minX, maxY, minZ).setColor(r, g, b, a);

        buffer.addVertex(positionMatrix, minX, baseY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, baseY, minZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, maxX, baseY, maxZ).setColor(r, g, b, a);
        buffer.addVertex(positionMatrix, minX, baseY, maxZ).setColor(r, g, b, a);
    }

    /**
     * Block coordinates, 0xRRGGBB color and label name, captured per tick for the renderer.
     */
    private record BeamRenderState(int x, int y, int z, int color, Component name) {}
}
