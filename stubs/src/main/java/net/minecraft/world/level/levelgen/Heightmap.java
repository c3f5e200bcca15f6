// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /** Any block that is not air (fluids included). */
        MOTION_BLOCKING
    }
}
