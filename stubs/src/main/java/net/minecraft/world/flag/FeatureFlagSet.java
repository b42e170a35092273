// Stand-in for Minecraft: enabled features.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
