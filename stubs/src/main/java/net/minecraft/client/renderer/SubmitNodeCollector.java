// Stand-in (stubs/) for the game's SubmitNodeCollector. A renderer is not rebuilt: custom geometry
// callbacks run at once into a recording vertex consumer, and submitted text is recorded.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /** A vertex after its pose, i.e. relative to the camera, with its colour. */
    public record Vertex(float x, float y, float z, float r, float g, float b, float a) {}

    public record Geometry(RenderType type, List<Vertex> vertices) {}

    /** Text anchored at the pose's origin, with the pose's x scale. */
    public record Text(String text, Integer styleColor, int color, Vector3f anchor, float scale, Font.DisplayMode mode) {}

    public final List<Geometry> geometry = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        List<Vertex> vertices = new ArrayList<>();
        renderer.render(poseStack.last().copy(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
                Vector3f p = pose.transformPosition(new Vector3f(x, y, z));
                vertices.add(new Vertex(p.x, p.y, p.z, 1, 1, 1, 1));
                return this;
            }

            @Override
            public VertexConsumer setColor(float r, float g, float b, float a) {
                Vertex v = vertices.remove(vertices.size() - 1);
                vertices.add(new Vertex(v.x(), v.y(), v.z(), r, g, b, a));
                return this;
            }
        });
        geometry.add(new Geometry(type, vertices));
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        Matrix4f pose = poseStack.last().pose();
        Vector3f anchor = pose.transformPosition(new Vector3f(0, 0, 0));
        float scale = pose.getScale(new Vector3f()).x;
        texts.add(new Text(text.getString(), text.getStyle().getColor(), color, anchor, scale, mode));
    }
}
