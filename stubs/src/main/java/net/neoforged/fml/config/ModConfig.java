// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type {
        SERVER
    }
}
