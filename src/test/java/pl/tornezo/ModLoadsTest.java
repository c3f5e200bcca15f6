package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.core.registry.TorneZoItems;

class ModLoadsTest {
    @Test
    void job1_theModLoadsAndARadioCanBePlaced() {
        BlockPos pos = TestGame.plot();
        RadioBlockEntity radio = TestGame.place(TorneZoItems.RADIO_BLOCK.get(), pos);
        assertEquals(TestGame.game().serverPlayer.getUUID(), radio.getOwner());
        assertInstanceOf(RadioBlockEntity.class, TestGame.client(pos));
    }
}
