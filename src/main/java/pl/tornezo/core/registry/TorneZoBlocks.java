package pl.tornezo.core.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import pl.tornezo.block.CassetteMakerBlock;
import pl.tornezo.block.RadioBlock;
import pl.tornezo.block.SpeakerBlock;
import pl.tornezo.block.StageControllerBlock;

/**
 * Block registry for the "tornezo" namespace. The ids match the block items in
 * {@link TorneZoItems}; renaming one loses the placed blocks in saved worlds.
 */
public final class TorneZoBlocks {
    public static final DeferredRegister.Blocks BLOCKS =
        DeferredRegister.createBlocks("tornezo");

    // The three radio colours are the same block class; only the id (and model) differs.
    public static final DeferredBlock<Block> RADIO_BLOCK =
        BLOCKS.register("radio_block", () -> new RadioBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final DeferredBlock<Block> RADIO_BLOCK_BLACK =
        BLOCKS.register("radio_block_black", () -> new RadioBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final DeferredBlock<Block> RADIO_BLOCK_GREEN =
        BLOCKS.register("radio_block_green", () -> new RadioBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final DeferredBlock<Block> CASSETTE_MAKER =
        BLOCKS.register("cassette_maker", () -> new CassetteMakerBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final DeferredBlock<Block> SPEAKER =
        BLOCKS.register("speaker", () -> new SpeakerBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final DeferredBlock<Block> STAGE_CONTROLLER =
        BLOCKS.register("stage_controller", () -> new StageControllerBlock(BlockBehaviour.Properties.of().strength(1.5F)));

    private TorneZoBlocks() {}
}
