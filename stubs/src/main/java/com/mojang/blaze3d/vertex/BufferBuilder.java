// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Records the vertices it is given (no GPU upload). */
public class BufferBuilder implements VertexConsumer {

    /** One recorded vertex: position, colour as ARGB and normal. */
    public static final class Vertex {
        public final Vector3f position;
        public int color;
        public Vector3f normal = new Vector3f();

        Vertex(Vector3f position) {
            this.position = position;
        }
    }

    public final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(new Vertex(pose.transformPosition(new Vector3f(x, y, z))));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        current().normal = pose.normal().transform(new Vector3f(x, y, z));
        return this;
    }

    private Vertex current() {
        return vertices.get(vertices.size() - 1);
    }
}
