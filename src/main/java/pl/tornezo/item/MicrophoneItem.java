/*
 * Microphone item that binds itself to a stage controller by storing that block's position and
 * dimension in a link-source component on the stack. onStageClicked handles a click on a stage on
 * the server. Sneaking unbinds, while a player the stage allows to operate it binds the microphone
 * to that stage. The tooltip shows either the unbound state or the bound position.
 */
package pl.tornezo.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

import pl.tornezo.block.StageControllerBlockEntity;
import pl.tornezo.core.registry.TorneZoComponents;

public class MicrophoneItem extends Item {
    public MicrophoneItem(Properties properties) {
        super(properties);
    }

    /**
     * Returning true means sneak-clicks still reach the clicked block rather than being skipped,
     * so sneaking on a stage can unbind.
     */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }

    public ItemInteractionResult onStageClicked(ItemStack stack, Level level, BlockPos pos, StageControllerBlockEntity stage, Player player) {
        // The client reports success at once, and every change to the stack happens on the server.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;

        // Unbinding runs before the canOperate check, so any player can clear their own
        // microphone's binding.
        if (player.isShiftKeyDown()) {
            stack.remove(TorneZoComponents.LINK_SOURCE.get());
            player.displayClientMessage(Component.translatable("message.tornezo.mic.unbound"), true);
            return ItemInteractionResult.CONSUME;
        }

        if (!stage.canOperate(player)) {
            player.displayClientMessage(Component.translatable("message.tornezo.stage.not_allowed"), true);
            return ItemInteractionResult.CONSUME;
        }

        // The position is copied with immutable so a mutable cursor passed in cannot change the
        // stored link later.
        stack.set(TorneZoComponents.LINK_SOURCE.get(),
                new TorneZoComponents.LinkSource(pos.immutable(), level.dimension().location().toString()));
        player.displayClientMessage(Component.translatable("message.tornezo.mic.bound"), true);
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.7F, 1.4F);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tip, TooltipFlag flag) {
        TorneZoComponents.LinkSource src = stack.get(TorneZoComponents.LINK_SOURCE.get());
        // An unbound tip gets an empty argument, while a bound tip gets the position as short
        // comma-separated coordinates.
        tip.add(Component.translatable(src == null
                ? "item.tornezo.microphone.tip.unbound" : "item.tornezo.microphone.tip.bound",
                src == null ? "" : src.pos().toShortString()));
        tip.add(Component.translatable("item.tornezo.microphone.tip.usage"));
    }
}
