// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The server's level; remembers the blocks to send to clients. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<BlockPos> blockUpdates = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Only queues the position for takeBlockUpdates; the game passes it to the chunk source
        // for sending and rechecks mob paths.
        blockUpdates.add(pos.immutable());
    }

    /** Host: the positions changed or updated since the last call, in order. */
    public List<BlockPos> takeBlockUpdates() {
        List<BlockPos> out = new ArrayList<>(blockUpdates);
        blockUpdates.clear();
        return out;
    }
}
