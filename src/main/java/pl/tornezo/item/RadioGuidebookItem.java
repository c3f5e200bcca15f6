/*
 * A right-click item that opens the guidebook screen through TorneZo on the client while both
 * sides report success.
 */
package pl.tornezo.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import pl.tornezo.TorneZo;

public class RadioGuidebookItem extends Item {
    public RadioGuidebookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The guidebook is a client screen; the server only reports success.
        if (level.isClientSide()) TorneZo.openGuidebookClient();
        // The held stack is returned unchanged, so the book is never used up; sidedSuccess yields
        // SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
