/*
 * Digs a round pit into the ground at the origin's x and z, lays a stone floor, places the radio
 * block at its centre and floods the lowest layers above the radio with water. place sets the
 * depth from the MOTION_BLOCKING surface and passes each layer to setDisk. setDisk writes one
 * disk-shaped layer.
 */
package pl.tornezo.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import pl.tornezo.block.RadioBlock;
import pl.tornezo.core.registry.TorneZoBlocks;

public final class HoleStructureGenerator {
    public static final int RADIUS = 10;
    public static final int DEPTH = 22;
    public static final int WATER_LAYERS = 3;

    private HoleStructureGenerator() {}

    public static void place(ServerLevel world, BlockPos origin) {
        int cx = origin.getX();
        int cz = origin.getZ();
        // getHeight gives the y just above the top blocking block, hence the -1.
        int topSolid = world.getHeight(Heightmap.Types.MOTION_BLOCKING, cx, cz) - 1;
        if (topSolid < 30) {
            return; // surface too low
        }
        // With topSolid 70: floor at 49, air from 50 to 70, radio at 50, water from 51 to 53.
        int floorY = topSolid - DEPTH + 1;
        if (floorY <= 1) {
            return;
        }
        int rSq = RADIUS * RADIUS;
        // clear the column inside disk from floor+1 up to the surface
        for (int y = floorY + 1; y <= topSolid; y++) {
            setDisk(world, cx, cz, y, rSq, Blocks.AIR.defaultBlockState());
        }
        // stone floor
        setDisk(world, cx, cz, floorY, rSq, Blocks.STONE.defaultBlockState());
        // the radio block on top of the floor
        BlockPos radioPos = new BlockPos(cx, floorY + 1, cz);
        world.setBlock(radioPos, ((RadioBlock) TorneZoBlocks.RADIO_BLOCK.get()).defaultBlockState(), Block.UPDATE_ALL);
        // water layers starting just above the radio
        int waterTop = floorY + 1 + WATER_LAYERS;
        for (int y = floorY + 2; y <= waterTop; y++) {
            setDisk(world, cx, cz, y, rSq, Blocks.WATER.defaultBlockState());
        }
    }

    private static void setDisk(ServerLevel world, int cx, int cz, int y, int rSq, BlockState state) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // A disk of radius 10 includes (6, 8), since 36 + 64 = 100, but excludes (7, 8),
                // since 49 + 64 = 113.
                if (dx * dx + dz * dz <= rSq) {
                    m.set(cx + dx, y, cz + dz);
                    // Water fills only air; any block already in that position is left in place.
                    if (state.getBlock() == Blocks.WATER && !world.getBlockState(m).isAir()) {
                        continue; // water only fills air, existing blocks stay
                    }
                    world.setBlock(m, state, Block.UPDATE_ALL);
                }
            }
        }
    }
}
