/*
 * Handheld boombox item whose play flag and station name live in a data component on the stack. A
 * right-click without sneaking toggles playing on the server, but only when the stored data allows
 * it. A sneaking click, or any click when the data cannot play, opens the boombox screen on the
 * client instead. The tooltip reads the same component through data.
 */
package pl.tornezo.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import pl.tornezo.TorneZo;
import pl.tornezo.core.registry.TorneZoComponents;

public class BoomboxItem extends Item {
    public static final int RANGE = 24;

    public BoomboxItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Falls back to BoomboxData.DEFAULT when the stack has no boombox component, so callers always
     * get a value.
     */
    public static TorneZoComponents.BoomboxData data(ItemStack stack) {
        return stack.getOrDefault(TorneZoComponents.BOOMBOX.get(), TorneZoComponents.BoomboxData.DEFAULT);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        TorneZoComponents.BoomboxData d = data(stack);
        // Toggling needs both no sneak and canPlay; every other case falls through to opening the
        // screen.
        if (!player.isShiftKeyDown() && d.canPlay()) {
            // Only the server flips the flag, plays the sound and shows the message; the client
            // just returns success, via sidedSuccess, so the hand animates.
            if (!level.isClientSide()) {
                boolean now = !d.playing();
                stack.set(TorneZoComponents.BOOMBOX.get(), d.withPlaying(now));
                // The higher pitch, 1.3, marks switching on; 0.8 marks switching off.
                level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6F, now ? 1.3F : 0.8F);
                player.displayClientMessage(Component.translatable(now ? "message.tornezo.boombox.on" : "message.tornezo.boombox.off"), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        // The flag tells the screen whether the boombox is held in the main hand or the off hand.
        if (level.isClientSide()) TorneZo.openBoomboxClient(hand == InteractionHand.MAIN_HAND);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tip, TooltipFlag flag) {
        TorneZoComponents.BoomboxData d = data(stack);
        // The station line is added only when the stored name has non-whitespace text.
        if (!d.name().isBlank()) tip.add(Component.translatable("item.tornezo.boombox.tip.station", d.name()));
        tip.add(Component.translatable(d.playing() ? "item.tornezo.boombox.tip.playing" : "item.tornezo.boombox.tip.stopped"));
        tip.add(Component.translatable("item.tornezo.boombox.tip.usage"));
    }
}
