// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: placing and using items costs nothing. */
    public boolean instabuild;
}
