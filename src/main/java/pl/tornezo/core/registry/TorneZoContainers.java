package pl.tornezo.core.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import pl.tornezo.container.CassetteMakerContainer;

/**
 * Container (menu) types for TorneZo GUIs. The Cassette Maker sends the BlockPos of its block entity, so
 * the menu factory builds a {@link CassetteMakerContainer} bound to that position.
 */
public final class TorneZoContainers {
    public static final DeferredRegister<MenuType<?>> CONTAINERS =
        DeferredRegister.create(Registries.MENU, "tornezo");

    /**
     * The server must write the block position first into the open-menu buffer. The client reads
     * it here and looks up the block entity there.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CassetteMakerContainer>> CASSETTE_MAKER =
        CONTAINERS.register("cassette_maker", () -> IMenuTypeExtension.create(
            (windowId, inv, data) -> new CassetteMakerContainer(windowId, inv, data.readBlockPos())));

    private TorneZoContainers() {
    }
}
