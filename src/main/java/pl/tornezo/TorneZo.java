/*
 * Sets up the mod: the constructor registers the server config, attaches each deferred register to
 * the mod bus and adds the capability listener, while the creative tab is declared statically and
 * filled only when the game builds it. The volatile hook fields let common code open client
 * screens and apply sync packets without referring to client classes. Each hook stays null until
 * something assigns it. Each open*Client method then does nothing, so the same calls are harmless
 * on a side where no hook was set.
 */
package pl.tornezo;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tornezo.core.registry.TorneZoBlocks;
import pl.tornezo.core.registry.TorneZoComponents;
import pl.tornezo.core.registry.TorneZoContainers;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.core.registry.TorneZoTileEntities;

@Mod(TorneZo.MOD_ID)
public final class TorneZo {
    // Runs before any other static initialiser of this class: turns AWT headless mode off.
    static {
        // This only has an effect if AWT has not yet read the property, which is why it sits in
        // the earliest static block.
        System.setProperty("java.awt.headless", "false");
    }

    public static final String MOD_ID = "tornezo";
    public static final Logger LOGGER = LogManager.getLogger();

    /**
     * Entries declared on this register are created only after it is attached to the mod bus in
     * the constructor.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * The icon and the item list are lambdas, so the item holders are resolved only when the tab
     * is built or shown, after item registration has run.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB_TORNEZO = CREATIVE_TABS.register("tornezo", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.tornezo"))
            .icon(() -> new ItemStack(TorneZoItems.RADIO_BLOCK.get()))
            .displayItems((params, out) -> {
                // The order of these accept calls is the order the items appear in the tab.
                out.accept(TorneZoItems.RADIO_BLOCK.get());
                out.accept(TorneZoItems.RADIO_BLOCK_BLACK.get());
                out.accept(TorneZoItems.RADIO_BLOCK_GREEN.get());
                out.accept(TorneZoItems.BOOMBOX.get());
                out.accept(TorneZoItems.SPEAKER.get());
                out.accept(TorneZoItems.SPEAKER_CABLE.get());
                out.accept(TorneZoItems.RADIO_LINK.get());
                out.accept(TorneZoItems.STAGE_CONTROLLER.get());
                out.accept(TorneZoItems.MICROPHONE.get());
                out.accept(TorneZoItems.CASSETTE_MAKER.get());
                out.accept(TorneZoItems.RADIO_EDITOR.get());
                out.accept(TorneZoItems.RADIO_TUNER.get());
                out.accept(TorneZoItems.RADIO_TRAP_CIRCUIT.get());
                out.accept(TorneZoItems.RADIO_CASSETTE.get());
                out.accept(TorneZoItems.RADIO_GUIDEBOOK.get());
            })
            .build());

    /**
     * Client-only hook for the radio settings screen. Common code calls it through
     * {@link #openRadioSettingsClient}; it stays {@code null} where no client registered it.
     */
    @org.jetbrains.annotations.Nullable
    public static volatile java.util.function.Consumer<net.minecraft.core.BlockPos> clientOpenRadioSettings;

    /**
     * Client-only hook for the cassette-confirmation screen, like {@link #clientOpenRadioSettings}. The
     * boolean is "main hand?".
     */
    @org.jetbrains.annotations.Nullable
    public static volatile java.util.function.BiConsumer<net.minecraft.core.BlockPos, Boolean> clientOpenConfirmCassette;

    /**
     * Client-only hook for the boombox menu. The boolean is "main hand?".
     */
    @org.jetbrains.annotations.Nullable
    public static volatile java.util.function.Consumer<Boolean> clientOpenBoombox;

    /**
     * Client-only hook for the stage-console menu. Parameter is the controller's BlockPos.
     */
    @org.jetbrains.annotations.Nullable
    public static volatile java.util.function.Consumer<net.minecraft.core.BlockPos> clientOpenStageConsole;

    /**
     * Client-only hook for the in-game guidebook.
     */
    @org.jetbrains.annotations.Nullable
    public static volatile Runnable clientOpenGuidebook;

    public static void openRadioSettingsClient(net.minecraft.core.BlockPos pos) {
        // The volatile field is read once into a local, so if it is reset to null between the
        // check and the call, there is no NullPointerException. The other open methods use the
        // same pattern.
        var h = clientOpenRadioSettings;
        if (h != null) h.accept(pos);
    }

    public static void openConfirmCassetteClient(net.minecraft.core.BlockPos pos, boolean mainHand) {
        var h = clientOpenConfirmCassette;
        if (h != null) h.accept(pos, mainHand);
    }

    public static void openBoomboxClient(boolean mainHand) {
        var h = clientOpenBoombox;
        if (h != null) h.accept(mainHand);
    }

    public static void openStageConsoleClient(net.minecraft.core.BlockPos pos) {
        var h = clientOpenStageConsole;
        if (h != null) h.accept(pos);
    }

    public static void openGuidebookClient() {
        var h = clientOpenGuidebook;
        if (h != null) h.run();
    }

    /**
     * Client-only consumer for {@link pl.tornezo.network.RadioSyncPacket}.
     */
    @org.jetbrains.annotations.Nullable
    public static volatile java.util.function.Consumer<pl.tornezo.network.RadioSyncPacket> clientApplyRadioSync;

    /**
     * Client-only consumer for {@link pl.tornezo.network.StationPresetsSyncPacket}. Same indirection
     * as {@link #clientApplyRadioSync}.
     */
    @org.jetbrains.annotations.Nullable
    public static volatile java.util.function.Consumer<pl.tornezo.network.StationPresetsSyncPacket> clientApplyStationPresets;

    /**
     * The loader passes in the mod event bus and container. Everything here only registers work
     * that the bus runs later.
     */
    public TorneZo(IEventBus modBus, ModContainer container) {
        // Server config, kept per world.
        container.registerConfig(ModConfig.Type.SERVER, pl.tornezo.config.RadioConfig.SPEC);

        // Each register must be attached during construction; a register left unattached never
        // creates its entries, and calling get on its holders would then fail.
        TorneZoBlocks.BLOCKS.register(modBus);
        TorneZoItems.ITEMS.register(modBus);
        TorneZoTileEntities.TILE_ENTITIES.register(modBus);
        TorneZoContainers.CONTAINERS.register(modBus);
        TorneZoComponents.COMPONENTS.register(modBus);
        CREATIVE_TABS.register(modBus);
        // Capability registration happens through this event, so the listener has to be on the mod
        // bus before it fires.
        modBus.addListener(TorneZo::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The cassette maker's item handler is exposed for every side, because the side argument
        // is ignored. The cast matches the block entity type the handler is registered for.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                TorneZoTileEntities.CASSETTE_MAKER.get(),
                (be, side) -> ((pl.tornezo.block.CassetteMakerBlockEntity) be).getItemHandler());
    }
}
