package pl.tornezo.server.audio;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.server.ServerWorld;

public final class ServerWorldLookup {
    private ServerWorldLookup() {
    }

    /** Returns the loaded world whose dimension key location equals the given id, or null if none matches. */
    @Nullable
    public static ServerWorld find(MinecraftServer server, ResourceLocation dimensionId) {
        // Scans all loaded worlds on every call and returns the first match.
        for (ServerWorld world : server.func_212370_w()) {
            // Uses equals, so a null id matches nothing and the method returns null.
            if (world.func_234923_W_().func_240901_a_().equals(dimensionId)) {
                return world;
            }
        }

        return null;
    }
}
