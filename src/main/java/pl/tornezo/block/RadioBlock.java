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
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import pl.tornezo.TorneZo;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.item.RadioCassetteItem;
import pl.tornezo.item.RadioEditorItem;
import pl.tornezo.item.RadioLinkItem;
import pl.tornezo.item.SpeakerCableItem;

public class RadioBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<RadioBlock> CODEC = simpleCodec(RadioBlock::new);

    /**
     * True while the radio plays: powered with a non-blank URL. Only
     * {@link RadioBlockEntity#syncAndNotify} sets it.
     */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public RadioBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Like the speaker, the radio faces back toward the placing player.
        Direction look = context.getPlayer() != null
                ? context.getPlayer().getDirection() : context.getHorizontalDirection();
        return defaultBlockState().setValue(FACING, look.getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The placer owns the radio; a radio placed without one stays unowned until it is linked.
        if (!level.isClientSide() && placer != null && level.getBlockEntity(pos) instanceof RadioBlockEntity radio) {
            radio.setOwner(placer.getUUID());
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadioBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks; clients get the results through sync packets.
        return level.isClientSide() ? null : (l, p, s, be) -> {
            if (be instanceof RadioBlockEntity radio) radio.tick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof RadioBlockEntity radio)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.getItem() instanceof RadioLinkItem link) {
            return link.onRadioClicked(stack, level, pos, radio, player);
        }
        if (stack.getItem() instanceof SpeakerCableItem cable) {
            return cable.onRadioClicked(stack, level, pos, radio, player);
        }
        // The editor and a programmed cassette open a screen on the client; the server only
        // reports success, so the click never toggles the radio.
        if (stack.getItem() instanceof RadioEditorItem) {
            if (level.isClientSide()) TorneZo.openRadioSettingsClient(pos);
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        if (RadioCassetteItem.isCassette(stack) && RadioCassetteItem.isProgrammed(stack)) {
            if (level.isClientSide()) TorneZo.openConfirmCassetteClient(pos, hand == InteractionHand.MAIN_HAND);
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // The tuner and the trap circuit are plain items; their behaviour lives here. Cycling the
        // activation mode does not always sync by itself, so syncAndNotify publishes it.
        if (stack.getItem() == TorneZoItems.RADIO_TUNER.get()) {
            if (!level.isClientSide()) {
                radio.cycleActivationMode();
                radio.syncAndNotify();
                radio.notifyPlayerOfMode(player);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        if (stack.getItem() == TorneZoItems.RADIO_TRAP_CIRCUIT.get()) {
            if (!level.isClientSide()) {
                radio.cycleRedstoneEmitMode();
                radio.notifyPlayerOfEmit(player);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // Any other item falls through to useWithoutItem, which toggles the radio.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The block entity ignores the call on the client, so only the server toggles.
        if (level.getBlockEntity(pos) instanceof RadioBlockEntity radio) {
            radio.onBlockUsedByPlayer(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        if (level.getBlockEntity(pos) instanceof RadioBlockEntity radio) {
            radio.onNeighborChanged();
        }
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The same strength on every side, so another radio next to this one can read it.
        return level.getBlockEntity(pos) instanceof RadioBlockEntity radio ? radio.getRedstoneOutputStrength() : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change (LIT, FACING) keeps the same block and must not drop anything. Only the
        // server drops the inserted cassette and releases speakers, followers and the leader.
        if (!level.isClientSide() && state.getBlock() != newState.getBlock()
                && level.getBlockEntity(pos) instanceof RadioBlockEntity radio) {
            ItemStack tape = radio.takeInsertedCassette();
            if (!tape.isEmpty()) Block.popResource(level, pos, tape);
            radio.onBlockRemoved();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
