// Stand-in for Minecraft's net.minecraft.util.StringRepresentable.
package net.minecraft.util;

/** A value with a lowercase name, as used in block state properties. */
public interface StringRepresentable {
    String getSerializedName();
}
