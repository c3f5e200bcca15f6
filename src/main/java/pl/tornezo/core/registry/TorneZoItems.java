/*
 * Registers the mod's items through a single DeferredRegister.Items. Block items for the radios,
 * Cassette Maker, speaker and stage controller are each tied to their TorneZoBlocks holder. Tools
 * and other items are built by supplier lambdas with explicit stack limits, so no item object
 * exists until the register fires. Each field is a DeferredItem handle that resolves to its item
 * once registration has run.
 */
package pl.tornezo.core.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import pl.tornezo.item.BoomboxItem;
import pl.tornezo.item.MicrophoneItem;
import pl.tornezo.item.RadioCassetteItem;
import pl.tornezo.item.RadioEditorItem;
import pl.tornezo.item.RadioGuidebookItem;
import pl.tornezo.item.RadioLinkItem;
import pl.tornezo.item.SpeakerCableItem;

/**
 * Item registry for the "tornezo" namespace. Each registry name is stored in saved worlds, so
 * renaming one loses the existing items.
 */
public final class TorneZoItems {
    /**
     * Creates item ids in the tornezo namespace, such as tornezo:radio_block.
     */
    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("tornezo");

    // Block items
    public static final DeferredItem<BlockItem> RADIO_BLOCK =
        ITEMS.registerSimpleBlockItem("radio_block", TorneZoBlocks.RADIO_BLOCK);
    /**
     * registerSimpleBlockItem uses the given name as the item id and default item properties, and
     * points the item at the block holder passed in.
     */
    public static final DeferredItem<BlockItem> RADIO_BLOCK_BLACK =
        ITEMS.registerSimpleBlockItem("radio_block_black", TorneZoBlocks.RADIO_BLOCK_BLACK);
    public static final DeferredItem<BlockItem> RADIO_BLOCK_GREEN =
        ITEMS.registerSimpleBlockItem("radio_block_green", TorneZoBlocks.RADIO_BLOCK_GREEN);
    public static final DeferredItem<BlockItem> CASSETTE_MAKER =
        ITEMS.registerSimpleBlockItem("cassette_maker", TorneZoBlocks.CASSETTE_MAKER);
    public static final DeferredItem<BlockItem> SPEAKER =
        ITEMS.registerSimpleBlockItem("speaker", TorneZoBlocks.SPEAKER);

    // Tools
    public static final DeferredItem<RadioEditorItem> RADIO_EDITOR =
        ITEMS.register("radio_editor", () -> new RadioEditorItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<RadioGuidebookItem> RADIO_GUIDEBOOK =
        ITEMS.register("radio_guidebook", () -> new RadioGuidebookItem(new Item.Properties().stacksTo(1)));
    /**
     * A plain Item with no custom class, limited to one per stack.
     */
    public static final DeferredItem<Item> RADIO_TUNER =
        ITEMS.register("radio_tuner", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * Stacks to 16, unlike the single-stack tools around it.
     */
    public static final DeferredItem<Item> RADIO_TRAP_CIRCUIT =
        ITEMS.register("radio_trap_circuit", () -> new Item(new Item.Properties().stacksTo(16)));

    // Cassette & radio link
    public static final DeferredItem<RadioCassetteItem> RADIO_CASSETTE =
        ITEMS.register("radio_cassette", () -> new RadioCassetteItem(new Item.Properties().stacksTo(16)));
    /**
     * Limited to one per stack, like the other tools.
     */
    public static final DeferredItem<RadioLinkItem> RADIO_LINK =
        ITEMS.register("radio_link", () -> new RadioLinkItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<SpeakerCableItem> SPEAKER_CABLE =
        ITEMS.register("speaker_cable", () -> new SpeakerCableItem(new Item.Properties().stacksTo(1)));
    /**
     * Limited to one per stack, so each boombox stack carries its own set of component data.
     */
    public static final DeferredItem<BoomboxItem> BOOMBOX =
        ITEMS.register("boombox", () -> new BoomboxItem(new Item.Properties().stacksTo(1)));

    // Concert stage
    public static final DeferredItem<BlockItem> STAGE_CONTROLLER =
        ITEMS.registerSimpleBlockItem("stage_controller", TorneZoBlocks.STAGE_CONTROLLER);
    /**
     * Limited to one per stack, like the other tools.
     */
    public static final DeferredItem<MicrophoneItem> MICROPHONE =
        ITEMS.register("microphone", () -> new MicrophoneItem(new Item.Properties().stacksTo(1)));

    /**
     * Never instantiated; all access goes through the static fields.
     */
    private TorneZoItems() {}
}
