/*
 * Link tool that makes radios follow a source radio or stage controller, storing the first clicked
 * block's position and dimension on the stack. A second click on a radio asks that radio to follow
 * the stored source through linkTo. Sneaking on a radio unlinks it or its followers, and sneaking
 * on a stage detaches every follower of that stage. Both click handlers act only on the server and
 * report each outcome as an action-bar message under the message.tornezo.sync prefix.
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

import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.block.StageControllerBlockEntity;
import pl.tornezo.core.registry.TorneZoComponents;

public class RadioLinkItem extends Item {
    public RadioLinkItem(Properties properties) {
        super(properties);
    }

    /**
     * Returning true means sneak-clicks still reach the radio or stage block rather than being
     * skipped, so the sneak branches below can run.
     */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }

    public ItemInteractionResult onRadioClicked(ItemStack stack, Level level, BlockPos pos, RadioBlockEntity radio, Player player) {
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        String dim = level.dimension().location().toString();

        // Sneaking always drops the stored selection first. It then refuses a player who cannot
        // manage the radio, or unlinks a follower from its source, or detaches every follower of a
        // source radio, or else reports that there was nothing to do.
        if (player.isShiftKeyDown()) {
            stack.remove(TorneZoComponents.LINK_SOURCE.get());
            if (!radio.canManage(player)) msg(player, "not_owner");
            else if (radio.isFollower()) { radio.unlink(); msg(player, "unlinked"); }
            else if (!radio.getFollowers().isEmpty()) { radio.unlinkAllFollowers(); msg(player, "unlinked_all"); }
            else msg(player, "nothing");
            return ItemInteractionResult.CONSUME;
        }

        TorneZoComponents.LinkSource src = stack.get(TorneZoComponents.LINK_SOURCE.get());
        // A stored source counts only if it is in this dimension and a radio or stage block entity
        // still sits at its position. Otherwise the click falls through and starts a new selection
        // at this radio.
        if (src != null && src.dim().equals(dim)
                && (level.getBlockEntity(src.pos()) instanceof RadioBlockEntity
                    || level.getBlockEntity(src.pos()) instanceof StageControllerBlockEntity)) {
            // Clicking the selected radio again cancels the selection instead of trying to link
            // the radio to itself.
            if (src.pos().equals(pos)) {
                stack.remove(TorneZoComponents.LINK_SOURCE.get());
                msg(player, "cleared");
                return ItemInteractionResult.CONSUME;
            }
            RadioBlockEntity.LinkResult r = radio.linkTo(src.pos(), player);
            // Each LinkResult maps to a key by its lower-cased name, e.g. OK gives
            // message.tornezo.sync.ok.
            msg(player, r.name().toLowerCase());
            // On any result except OK the selection stays on the stack, so the same source can be
            // tried on another radio.
            if (r == RadioBlockEntity.LinkResult.OK) {
                stack.remove(TorneZoComponents.LINK_SOURCE.get());
                click(level, pos, 1.6F);
            }
            return ItemInteractionResult.CONSUME;
        }

        stack.set(TorneZoComponents.LINK_SOURCE.get(), new TorneZoComponents.LinkSource(pos.immutable(), dim));
        msg(player, "selected");
        click(level, pos, 1.3F);
        return ItemInteractionResult.CONSUME;
    }

    public ItemInteractionResult onStageClicked(ItemStack stack, Level level, BlockPos pos, StageControllerBlockEntity stage, Player player) {
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;

        // Stage clicks check canOperate before anything else, so even sneak-unlinking needs
        // permission, unlike the radio path where sneaking clears the selection for anyone.
        if (!stage.canOperate(player)) {
            msg(player, "not_owner");
            return ItemInteractionResult.CONSUME;
        }

        if (player.isShiftKeyDown()) {
            stage.unlinkAllFollowers();
            stack.remove(TorneZoComponents.LINK_SOURCE.get());
            msg(player, "unlinked_all");
            return ItemInteractionResult.CONSUME;
        }

        // Selecting a stage replaces any earlier selection, and a later radio click then links
        // that radio to the stage.
        stack.set(TorneZoComponents.LINK_SOURCE.get(),
                new TorneZoComponents.LinkSource(pos.immutable(), level.dimension().location().toString()));
        msg(player, "stage_selected");
        click(level, pos, 1.3F);
        return ItemInteractionResult.CONSUME;
    }

    /**
     * Prefixes the key, so not_owner becomes message.tornezo.sync.not_owner on the action bar.
     */
    private static void msg(Player player, String key) {
        player.displayClientMessage(Component.translatable("message.tornezo.sync." + key), true);
    }

    private static void click(Level level, BlockPos pos, float pitch) {
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.7F, pitch);
    }
}
