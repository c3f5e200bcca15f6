package pl.tornezo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The cassette maker: holds a {@link CassetteMakerBlockEntity} and opens its menu on use.
 */
public class CassetteMakerBlock extends Block implements EntityBlock {

    public static final MapCodec<CassetteMakerBlock> CODEC = simpleCodec(CassetteMakerBlock::new);

    public CassetteMakerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CassetteMakerBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The server opens the menu. The position goes first into the buffer, where
        // TorneZoContainers.CASSETTE_MAKER reads it on the client.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CassetteMakerBlockEntity maker) {
            player.openMenu(maker, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Breaking the block drops what is in its slot; a state change keeps it.
        if (!level.isClientSide() && state.getBlock() != newState.getBlock()
                && level.getBlockEntity(pos) instanceof CassetteMakerBlockEntity maker) {
            ItemStackHandler items = maker.getItemHandler();
            for (int i = 0; i < items.getSlots(); i++) {
                if (!items.getStackInSlot(i).isEmpty()) Block.popResource(level, pos, items.getStackInSlot(i));
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
