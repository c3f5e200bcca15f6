/*
 * Cable tool that wires speaker blocks to a radio no more than 32 blocks away. Clicking a radio
 * stores it as the selection, while sneaking on it clears all its speakers instead. Clicking a
 * speaker then checks, in order, the selection, permission, the speaker's LINKED state, distance
 * and the radio's capacity. Only after all checks pass is the speaker registered and its LINKED
 * property set. Sneaking on a linked speaker frees it from the selected radio.
 */
package pl.tornezo.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.block.SpeakerBlock;
import pl.tornezo.core.registry.TorneZoComponents;

public class SpeakerCableItem extends Item {
    /**
     * Compared against squared distance: a speaker 20 blocks east and 25 blocks south gives 400 +
     * 625 = 1025, which is more than 1024, so it is refused.
     */
    public static final int MAX_CABLE_LENGTH = 32;

    public SpeakerCableItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }

    public ItemInteractionResult onRadioClicked(ItemStack stack, Level level, BlockPos pos, RadioBlockEntity radio, Player player) {
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        // Permission is checked before the sneak branch, so only managers can clear a radio's
        // speakers.
        if (!radio.canManage(player)) { msg(player, "not_owner"); return ItemInteractionResult.CONSUME; }

        if (player.isShiftKeyDown()) {
            radio.clearSpeakers();
            stack.remove(TorneZoComponents.LINK_SOURCE.get());
            msg(player, "cleared");
            return ItemInteractionResult.CONSUME;
        }

        stack.set(TorneZoComponents.LINK_SOURCE.get(),
                new TorneZoComponents.LinkSource(pos.immutable(), level.dimension().location().toString()));
        msg(player, "radio_selected");
        click(level, pos, 1.3F);
        return ItemInteractionResult.CONSUME;
    }

    public ItemInteractionResult onSpeakerClicked(ItemStack stack, Level level, BlockPos pos, BlockState state, Player player) {
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;

        TorneZoComponents.LinkSource src = stack.get(TorneZoComponents.LINK_SOURCE.get());
        RadioBlockEntity radio = null;
        // The selection resolves to a radio only when it is in this dimension and a radio block
        // entity still sits at that position; a stale selection leaves radio null.
        if (src != null && src.dim().equals(level.dimension().location().toString())
                && level.getBlockEntity(src.pos()) instanceof RadioBlockEntity r) radio = r;

        // Sneaking frees a linked speaker only for a player who may manage the selected radio
        // that holds it; the radio drops it from its list at once.
        if (player.isShiftKeyDown()) {
            if (radio == null) msg(player, "select_radio_first");
            else if (!radio.canManage(player)) msg(player, "not_owner");
            else if (state.getValue(SpeakerBlock.LINKED) && radio.getSpeakers().contains(pos)) {
                level.setBlock(pos, state.setValue(SpeakerBlock.LINKED, false), Block.UPDATE_ALL);
                radio.pruneLinks();
                msg(player, "speaker_freed");
            }
            return ItemInteractionResult.CONSUME;
        }

        if (radio == null) { msg(player, "select_radio_first"); return ItemInteractionResult.CONSUME; }
        if (!radio.canManage(player)) { msg(player, "not_owner"); return ItemInteractionResult.CONSUME; }
        // A speaker already marked LINKED is refused here, even if this radio is the one holding
        // it.
        if (state.getValue(SpeakerBlock.LINKED)) { msg(player, "already_linked"); return ItemInteractionResult.CONSUME; }
        if (pos.distSqr(radio.getBlockPos()) > (double) MAX_CABLE_LENGTH * MAX_CABLE_LENGTH) {
            msg(player, "too_far"); return ItemInteractionResult.CONSUME;
        }
        // addSpeaker runs before the block state changes, so a speaker the radio refuses stays
        // unlinked and is reported as too_many.
        if (!radio.addSpeaker(pos)) { msg(player, "too_many"); return ItemInteractionResult.CONSUME; }

        // UPDATE_ALL notifies neighbours and clients of the new LINKED state.
        level.setBlock(pos, state.setValue(SpeakerBlock.LINKED, true), Block.UPDATE_ALL);
        // The selection is not cleared after connecting, so one radio selection can wire several
        // speakers in a row.
        msg(player, "connected");
        click(level, pos, 1.6F);
        return ItemInteractionResult.CONSUME;
    }

    /**
     * Keys here use the message.tornezo.cable prefix, so too_far becomes
     * message.tornezo.cable.too_far.
     */
    private static void msg(Player player, String key) {
        player.displayClientMessage(Component.translatable("message.tornezo.cable." + key), true);
    }

    private static void click(Level level, BlockPos pos, float pitch) {
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.7F, pitch);
    }
}
