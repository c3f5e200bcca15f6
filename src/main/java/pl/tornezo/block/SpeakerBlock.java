/*
 * Defines a speaker block that faces one horizontal direction and whose state also carries an
 * audio channel and a linked flag. Placement turns its front toward the placer, and its hitbox is
 * a column that rotates with the facing axis. Using a speaker cable on it passes the click to the
 * cable item. Any other click cycles the channel on the server, plays a click sound and names the
 * new channel above the hotbar. LINKED defaults to false and is never read in this class.
 */
package pl.tornezo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import pl.tornezo.item.SpeakerCableItem;

public class SpeakerBlock extends HorizontalDirectionalBlock {

    /**
     * HorizontalDirectionalBlock requires a codec; simpleCodec rebuilds the block from its
     * properties alone.
     */
    public static final MapCodec<SpeakerBlock> CODEC = simpleCodec(SpeakerBlock::new);

    public static final EnumProperty<SpeakerChannel> CHANNEL = EnumProperty.create("channel", SpeakerChannel.class);
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    /**
     * Block.box works in pixels from 0 to 16: facing north or south gives a column 10 wide on X
     * and 8 deep on Z, and facing east or west swaps the two.
     */
    private static final VoxelShape SHAPE_NS = Block.box(3, 0, 4, 13, 16, 12);
    private static final VoxelShape SHAPE_EW = Block.box(4, 0, 3, 12, 16, 13);

    public SpeakerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(CHANNEL, SpeakerChannel.LEFT)
                .setValue(LINKED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // setValue in the constructor and at placement only works for properties added here; a
        // missing one would throw.
        builder.add(FACING, CHANNEL, LINKED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player is null for placements without one, so the context's horizontal direction is
        // used instead; a player looking north gets a speaker facing south.
        Direction look = context.getPlayer() != null
                ? context.getPlayer().getDirection() : context.getHorizontalDirection();
        return defaultBlockState().setValue(FACING, look.getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Axis X means the speaker faces east or west, which needs the box that is wider on Z.
        return state.getValue(FACING).getAxis() == Direction.Axis.X ? SHAPE_EW : SHAPE_NS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the cable item decides the result; any other item passes to the default
        // interaction, which ends up in useWithoutItem.
        if (stack.getItem() instanceof SpeakerCableItem cable) {
            return cable.onSpeakerClicked(stack, level, pos, state, player);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only the server changes the state. UPDATE_ALL sends it to clients and notifies neighbours.
        // The sound has a null player, so the clicking player hears it too.
        if (!level.isClientSide()) {
            // next() wraps around, so BOTH becomes LEFT.
            BlockState next = state.setValue(CHANNEL, state.getValue(CHANNEL).next());
            level.setBlock(pos, next, Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(),
                    SoundSource.BLOCKS, 0.6F, 1.1F);
            // The true flag shows the message above the hotbar. The channel name key is built from
            // the serialized id, e.g. gui.tornezo.speaker.left.
            player.displayClientMessage(Component.translatable("message.tornezo.speaker.channel",
                    Component.translatable("gui.tornezo.speaker." + next.getValue(CHANNEL).getSerializedName())), true);
        }
        // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
