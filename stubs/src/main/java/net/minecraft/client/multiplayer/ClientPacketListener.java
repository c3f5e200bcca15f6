// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

/** The client's connection; payloads travel through NeoForge's PacketDistributor. */
public class ClientPacketListener {
}
