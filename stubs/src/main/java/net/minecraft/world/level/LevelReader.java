// Stand-in for Minecraft's net.minecraft.world.level.LevelReader.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    /** The lowest y above the column's top block that the heightmap type counts. */
    int getHeight(Heightmap.Types type, int x, int z);
}
