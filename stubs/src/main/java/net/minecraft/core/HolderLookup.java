// Stand-in for Minecraft's net.minecraft.core.HolderLookup.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries while saving and loading; the stand-in's data needs none of it. */
    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
