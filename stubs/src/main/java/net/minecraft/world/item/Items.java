// Stand-in for Minecraft's net.minecraft.world.item.Items.
package net.minecraft.world.item;

public final class Items {
    /** The item of an empty stack. */
    public static final Item AIR = new Item(new Item.Properties());
}
