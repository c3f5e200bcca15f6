// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's own player. */
public class LocalPlayer extends Player {
    /**
     * Built from an id and name here, while the game's LocalPlayer is built from the client and
     * its connection.
     */
    public LocalPlayer(ClientLevel level, UUID id, String name) {
        super(level, new GameProfile(id, name));
    }
}
