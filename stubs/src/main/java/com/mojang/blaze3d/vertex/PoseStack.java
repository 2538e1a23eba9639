// Stand-in (stubs/) for the game's PoseStack: a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class PoseStack {
    /**
     * Holds only the position matrix; the game's Pose also carries a normal matrix.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose));
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        stack.push(last().copy());
    }

    public void popPose() {
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public void translate(double x, double y, double z) {
        last().pose.translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
    }

    public void mulPose(Matrix4fc m) {
        last().pose.mul(m);
    }
}
