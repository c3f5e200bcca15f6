/*
 * Draws a dark cable from a radio block entity to each linked speaker, bent downward into a
 * parabola so it appears to sag. Coordinates are relative to the radio's block origin, where the
 * pose stack already points. Each curve is cut into a fixed number of straight pieces, each
 * emitted as a separate vertex pair.
 */
package pl.tornezo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import pl.tornezo.block.RadioBlockEntity;

/**
 * Renders thin cables from this radio to each linked speaker as a sagging curve (gravity-like).
 */
public final class RadioCableRenderer implements BlockEntityRenderer<RadioBlockEntity> {

    /**
     * Straight pieces per cable; more gives a smoother curve at two extra vertices each.
     */
    private static final int SEGMENTS = 14;

    @Override
    public void render(
        RadioBlockEntity radio,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay
    ) {
        if (radio.getSpeakers().isEmpty()) return;

        VertexConsumer vc = buffer.getBuffer(RenderType.lines());
        PoseStack.Pose pose = poseStack.last();
        Matrix4f m = pose.pose();

        BlockPos origin = radio.getBlockPos();
        // Cables leave the radio's centre 0.3 above its base and end 0.15 above the speaker's base
        // at its centre.
        Vec3 start = new Vec3(0.5, 0.3, 0.5);

        for (BlockPos sp : radio.getSpeakers()) {
            Vec3 end = new Vec3(
                sp.getX() - origin.getX() + 0.5,
                sp.getY() - origin.getY() + 0.15,
                sp.getZ() - origin.getZ() + 0.5
            );
            double length = start.distanceTo(end);
            // Sag grows with length and is capped at 1.6 blocks: a 10-block cable gets 0.12 + 0.7
            // = 0.82.
            double sag = Math.min(1.6, 0.12 + length * 0.07);

            Vec3 prev = start;
            for (int i = 1; i <= SEGMENTS; i++) {
                double t = i / (double) SEGMENTS;
                // 4*t*(1-t) is 0 at both ends and 1 at t = 0.5, so the midpoint drops by exactly
                // sag while the ends stay attached.
                Vec3 p = start.lerp(end, t).add(0.0, -sag * 4.0 * t * (1.0 - t), 0.0);
                Vec3 d = p.subtract(prev);
                // The floor avoids dividing by zero when two points coincide; the normalised
                // direction is the normal for the line pair.
                float len = (float) Math.max(0.0001, d.length());
                float nx = (float) d.x / len;
                float ny = (float) d.y / len;
                float nz = (float) d.z / len;
                vc.addVertex(m, (float) prev.x, (float) prev.y, (float) prev.z)
                    .setColor(28, 26, 24, 255)
                    .setNormal(pose, nx, ny, nz);
                vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z)
                    .setColor(28, 26, 24, 255)
                    .setNormal(pose, nx, ny, nz);
                prev = p;
            }
        }
    }

    @Override
    public boolean shouldRenderOffScreen(RadioBlockEntity radio) {
        // Cables reach beyond the radio's own block, so it keeps rendering while off-screen
        // whenever any speaker is linked.
        return !radio.getSpeakers().isEmpty();
    }
}
