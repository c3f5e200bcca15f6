/*
 * Registers the block entity types for the radio, Cassette Maker and stage controller. Each type
 * binds a block entity constructor to the blocks that are allowed to host it, and a block outside
 * that list cannot create the entity.
 */
package pl.tornezo.core.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import pl.tornezo.block.CassetteMakerBlockEntity;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.block.StageControllerBlockEntity;

public final class TorneZoTileEntities {
    public static final DeferredRegister<BlockEntityType<?>> TILE_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "tornezo");

    /**
     * One type covers all three radio blocks, so a block entity placed in any of them is a
     * RadioBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadioBlockEntity>> RADIO =
        TILE_ENTITIES.register("radio_block", () ->
            BlockEntityType.Builder.of(RadioBlockEntity::new,
                TorneZoBlocks.RADIO_BLOCK.get(),
                TorneZoBlocks.RADIO_BLOCK_BLACK.get(),
                TorneZoBlocks.RADIO_BLOCK_GREEN.get()
            ).build(null));

    /**
     * build(null) registers the type without a data-fixer type; the same holds for the other two
     * types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CassetteMakerBlockEntity>> CASSETTE_MAKER =
        TILE_ENTITIES.register("cassette_maker", () ->
            BlockEntityType.Builder.of(CassetteMakerBlockEntity::new,
                TorneZoBlocks.CASSETTE_MAKER.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StageControllerBlockEntity>> STAGE_CONTROLLER =
        TILE_ENTITIES.register("stage_controller", () ->
            BlockEntityType.Builder.of(StageControllerBlockEntity::new,
                TorneZoBlocks.STAGE_CONTROLLER.get()
            ).build(null));

    private TorneZoTileEntities() {
    }
}
