package pl.tornezo;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import host.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.ItemLike;

/**
 * The one game the tests share, started through the stand-in host as NeoForge would, plus the few
 * moves a player makes. Each test takes its own plot, far from the others, so tests don't meet.
 */
public final class TestGame {
    private static final AtomicInteger PLOTS = new AtomicInteger();

    private TestGame() {}

    public static GameHost game() {
        return GameHost.get();
    }

    /** A fresh spot on the ground, 200 blocks from any other, with the player standing next to it. */
    public static BlockPos plot() {
        BlockPos pos = new BlockPos(1000 + PLOTS.incrementAndGet() * 200, Level.GROUND_TOP + 1, 0);
        standAt(pos.offset(2, 0, 0));
        return pos;
    }

    public static void standAt(BlockPos pos) {
        game().serverPlayer.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        game().setSneaking(false);
    }

    /** Puts a new stack of the item in the main hand (hotbar slot 0). */
    public static ItemStack hold(ItemLike item) {
        return hold(new ItemStack(item));
    }

    public static ItemStack hold(ItemStack stack) {
        game().selectSlot(0);
        game().serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game().tick();
        return game().serverPlayer.getMainHandItem();
    }

    /** Places the block item at pos from the main hand, and returns the server's block entity there. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T place(ItemLike blockItem, BlockPos pos) {
        hold(blockItem);
        game().place(pos, InteractionHand.MAIN_HAND);
        game().tick();
        return (T) game().serverLevel.getBlockEntity(pos);
    }

    /** Right-clicks the block at pos with whatever is in the main hand. */
    public static void use(BlockPos pos) {
        game().useItemOn(pos, InteractionHand.MAIN_HAND);
        game().tick();
    }

    /** The client's own copy of the block entity at pos. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T client(BlockPos pos) {
        return (T) game().minecraft.level.getBlockEntity(pos);
    }

    /** Ticks (and waits a little in real time, for worker threads) until the condition holds. */
    public static boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            game().tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** The last message the player was shown, as text. */
    public static String lastMessage() {
        var list = game().serverPlayer.messages;
        return list.isEmpty() ? "" : list.get(list.size() - 1).getString();
    }
}
