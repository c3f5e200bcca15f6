// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape.
package net.minecraft.world.phys.shapes;

/** A block's shape; the stand-in has no collision, so nothing reads it. */
public class VoxelShape {
}
