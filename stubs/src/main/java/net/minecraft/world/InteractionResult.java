// Stand-in for Minecraft: interaction results.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
