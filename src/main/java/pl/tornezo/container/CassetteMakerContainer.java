/*
 * Builds the Cassette Maker's menu. The constructor looks up the block entity at the given
 * position and adds that entity's first handler slot, but only if the handler has any slots. It
 * then adds 27 main-inventory slots and 9 hotbar slots. quickMoveStack moves shift-clicked stacks
 * between that first slot and the player slots. stillValid keeps the menu open only while a
 * Cassette Maker block entity with a level exists and the player is within 8 blocks of the block's
 * centre.
 */
package pl.tornezo.container;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.tornezo.block.CassetteMakerBlockEntity;
import pl.tornezo.core.registry.TorneZoContainers;

/**
 * Menu for the Cassette Maker. A single "cassette" input slot lives in the block entity's
 * item handler, followed by the player inventory and hotbar.
 */
public class CassetteMakerContainer extends AbstractContainerMenu {
    /**
     * Serves as the index both in the block entity's handler and in this menu's slot list, since
     * this slot is the first one added.
     */
    private static final int CASSETTE_SLOT = 0;

    /** Where the cassette slot is drawn in the GUI. */
    private static final int CASSETTE_X = 80;
    private static final int CASSETTE_Y = 8;

    private final BlockPos workbench;
    @Nullable
    private final CassetteMakerBlockEntity tile;

    /**
     * TorneZoContainers calls this with the position read from the menu-open data, so tile is
     * resolved in the client's own level.
     */
    public CassetteMakerContainer(int id, Inventory inv, BlockPos workbench) {
        super(TorneZoContainers.CASSETTE_MAKER.get(), id);
        this.workbench = workbench;

        Level level = inv.player.level();
        BlockEntity t = level.getBlockEntity(workbench);
        IItemHandler handler;
        if (t instanceof CassetteMakerBlockEntity m) {
            this.tile = m;
            handler = m.getItemHandler();
        } else {
            // With no Cassette Maker at the position, an empty zero-slot handler is used instead;
            // stillValid then returns false because tile is null.
            this.tile = null;
            handler = new ItemStackHandler(0);
        }

        // The zero-slot handler fails this check, so no cassette slot is added in that case.
        if (handler.getSlots() > 0) {
            addSlot(new SlotItemHandler(handler, CASSETTE_SLOT, CASSETTE_X, CASSETTE_Y));
        }

        // Player inventory (3 rows) + hotbar.
        final int py = 120;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) {
                // Inventory indices 9..35 form the three main rows; for example, y=1 and x=2 gives
                // index 20, drawn at (44, 138).
                addSlot(new Slot(inv, 9 + x + y * 9, 8 + x * 18, py + y * 18));
            }
        }
        for (int x = 0; x < 9; x++) {
            // The hotbar uses inventory indices 0..8 and is drawn 4 pixels below the third row, at
            // y = 120 + 54 + 4 = 178.
            addSlot(new Slot(inv, x, 8 + x * 18, py + 3 * 18 + 4));
        }
    }

    public BlockPos getWorkbenchPos() {
        return workbench;
    }

    @Nullable
    public CassetteMakerBlockEntity getTile() {
        return tile;
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        // 64 is 8 squared, so the squared-distance test keeps the menu open within 8 blocks of the
        // block's centre without taking a square root.
        return tile != null && tile.getLevel() != null
            && player.distanceToSqr(workbench.getX() + 0.5, workbench.getY() + 0.5, workbench.getZ() + 0.5) <= 64;
    }

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        ItemStack r = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack in = slot.getItem();
            r = in.copy();
            // Menu slots are 0 for the cassette, 1..27 for the main inventory and 28..36 for the
            // hotbar.
            if (index == CASSETTE_SLOT) {
                // Cassette -> player inventory (hotbar first, 37 = exclusive end).
                if (!moveItemStackTo(in, 1, 37, true)) return ItemStack.EMPTY;
            } else {
                // Anything else -> the single cassette slot.
                if (!moveItemStackTo(in, CASSETTE_SLOT, CASSETTE_SLOT + 1, false)) return ItemStack.EMPTY;
            }
            // moveItemStackTo shrinks the source stack in place, so an emptied slot is cleared and
            // a partly moved one is marked changed.
            if (in.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // An unchanged count means nothing moved, and returning EMPTY tells the caller to stop
            // repeating the quick move.
            if (in.getCount() == r.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, in);
        }
        return r;
    }
}
