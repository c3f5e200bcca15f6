/*
 * Holds a one-slot inventory that accepts only radio cassettes, saves it under the "Inv" key and
 * sends the same data to clients. Every change to the slot marks the block dirty and, on the
 * server, triggers a block update, so the client copy follows through getUpdateTag and
 * getUpdatePacket. The menu opened from this block gets only the block position, not the handler
 * itself.
 */
package pl.tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.tornezo.container.CassetteMakerContainer;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.core.registry.TorneZoTileEntities;

public class CassetteMakerBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Single slot; isItemValid refuses any item other than RADIO_CASSETTE, so the handler rejects
     * other items at insertion.
     */
    private final ItemStackHandler items = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return stack.getItem() == TorneZoItems.RADIO_CASSETTE.get();
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // level is null until the entity sits in a world; only the server sends the update,
            // which makes the client receive the packet built by getUpdatePacket.
            if (level != null && !level.isClientSide()) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };

    public CassetteMakerBlockEntity(BlockPos pos, BlockState state) {
        super(TorneZoTileEntities.CASSETTE_MAKER.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return items;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.tornezo.cassette_maker");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new CassetteMakerContainer(id, inv, getBlockPos());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inv", items.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // With no "Inv" key the handler keeps what it already holds instead of being cleared.
        if (tag.contains("Inv")) {
            items.deserializeNBT(registries, tag.getCompound("Inv"));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Reuses saveAdditional, so the client gets the same "Inv" compound that is written to
        // disk.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) fills the packet from getUpdateTag, so the slot contents travel with each
        // block update sent from onContentsChanged.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
