// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().replaceable());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of());
    /**
     * A plain Block in this stub, whereas the game's water is a LiquidBlock.
     */
    public static final Block WATER = new Block(BlockBehaviour.Properties.of().replaceable());
}
