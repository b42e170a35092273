// Stand-in for Minecraft: slot click kinds.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE }
