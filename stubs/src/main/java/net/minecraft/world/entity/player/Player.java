// Stand-in for Minecraft: a player with inventory, open menu and drops.
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class Player {
    public AbstractContainerMenu containerMenu;
    public final List<ItemStack> dropped = new ArrayList<>();
    private final Level level;
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private ItemStack offhand = ItemStack.EMPTY;
    private boolean shiftKeyDown, spectator;
    private double x, y, z;

    public Player(Level level, String name) { this.level = level; this.name = name; }
    public Level level() { return level; }
    public Inventory getInventory() { return inventory; }
    public Component getName() { return Component.literal(name); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
    /**
     * Always true here; Minecraft's player reports false once dead.
     */
    public boolean isAlive() { return true; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double distanceToSqr(double x, double y, double z) { return Math.pow(this.x - x, 2) + Math.pow(this.y - y, 2) + Math.pow(this.z - z, 2); }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack); else offhand = stack; }
    /**
     * Records a copy and returns null; Minecraft spawns and returns an ItemEntity.
     */
    public Object drop(ItemStack stack, boolean randomly) { if (!stack.isEmpty()) dropped.add(stack.copy()); return null; }

    public PlayerInteractEvent.RightClickBlock useItemOn(BlockPos pos, InteractionHand hand) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos));
    }

    public void placeBlockEntity(BlockEntity entity) {
        ((ServerLevel) level).setBlockEntity(entity);
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, entity.getBlockPos()));
    }
}
