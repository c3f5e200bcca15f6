// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener.
package net.minecraft.network.protocol.game;

/** Marks packets the client handles during play. */
public interface ClientGamePacketListener {
}
