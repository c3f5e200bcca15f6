// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Declares only getBlockEntity, unlike the game's interface, which also declares getBlockState.
 */
public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);
}
