/*
 * A NeoForge event whose only state is a final block position, read back through getPos.
 */
package pl.tornezo.event;

import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.Event;

public class RadioClientTileEvent extends Event {
    private final BlockPos pos;

    public RadioClientTileEvent(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }
}
