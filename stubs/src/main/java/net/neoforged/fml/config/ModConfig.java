// Stand-in for the mod loader: config kinds, each with its own file.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        CLIENT
    }
}
