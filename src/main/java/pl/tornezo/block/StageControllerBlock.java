/*
 * Creates a StageControllerBlockEntity for each position and hands every event to it. Placement
 * sets the owner, and the server-side ticker drives its tick. The link tool and the microphone
 * bind through their own item methods, and a use with any other item or an empty hand opens the
 * console screen on the client. On the server, a real removal calls onBlockRemoved before the
 * default removal. Redstone strength is read from the block entity on each query, so the block
 * itself keeps no state.
 */
package pl.tornezo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import pl.tornezo.TorneZo;
import pl.tornezo.item.MicrophoneItem;
import pl.tornezo.item.RadioLinkItem;

/**
 * The stage console: holds a {@link StageControllerBlockEntity} and opens its screen on use.
 */
public class StageControllerBlock extends Block implements EntityBlock {

    /**
     * The codec is built from the properties constructor alone, since the block has no extra
     * fields to encode.
     */
    public static final MapCodec<StageControllerBlock> CODEC = simpleCodec(StageControllerBlock::new);

    public StageControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The placer owns the stage and manages its crew.
        if (!level.isClientSide() && placer != null && level.getBlockEntity(pos) instanceof StageControllerBlockEntity stage) {
            stage.setOwner(placer.getUUID());
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server runs the show clock.
        return level.isClientSide() ? null : (l, p, s, be) -> {
            // The ticker is typed for any block entity, so the instanceof check skips anything
            // else found at this position.
            if (be instanceof StageControllerBlockEntity stage) stage.tick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The link tool and the microphone bind to the stage; any other item opens the console.
        if (level.getBlockEntity(pos) instanceof StageControllerBlockEntity stage) {
            // Each binding item handles the click itself, and the result it returns decides the
            // outcome of the interaction.
            if (stack.getItem() instanceof RadioLinkItem link) {
                return link.onStageClicked(stack, level, pos, stage, player);
            }
            if (stack.getItem() instanceof MicrophoneItem mic) {
                return mic.onStageClicked(stack, level, pos, stage, player);
            }
        }
        // Also reached when no stage block entity is at pos; the default interaction then goes on
        // to useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The console is a client screen; its buttons reach the server as StageActionPackets.
        if (level.isClientSide()) TorneZo.openStageConsoleClient(pos);
        // Both sides report success, so the server does nothing further with the click while the
        // client swings the hand.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Without this, neighbouring redstone would never ask getSignal for a strength.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direction is ignored, so every side gives the same strength, and a missing block
        // entity gives 0.
        return level.getBlockEntity(pos) instanceof StageControllerBlockEntity stage ? stage.getRedstoneOutputStrength() : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real removal stops the show, frees the followers and deletes the stored tracks.
        if (!level.isClientSide() && state.getBlock() != newState.getBlock()
                && level.getBlockEntity(pos) instanceof StageControllerBlockEntity stage) {
            stage.onBlockRemoved();
        }
        // The cleanup has to run before super, while getBlockEntity can still find the stage at
        // pos.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
