// Stand-in for Minecraft: menu slots, carried stack, clicks and client sync.
package net.minecraft.world.inventory;

import java.util.*;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private final MenuType<?> menuType;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY, remoteCarried = ItemStack.EMPTY;
    private int stateId;
    private ServerGamePacketListenerImpl synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    public MenuType<?> getType() { return menuType; }
    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    public int incrementStateId() { return stateId = stateId + 1 & 32767; }
    public void setSynchronizer(ServerGamePacketListenerImpl connection) { synchronizer = connection; }
    public void setRemoteSlot(int slot, ItemStack stack) { remoteSlots.set(slot, stack.copy()); }
    public void slotsChanged(Container container) { broadcastChanges(); }
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) { return true; }
    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); remoteSlots.add(ItemStack.EMPTY); return slot; }
    public void setItem(int slot, int stateId, ItemStack stack) { if (slot >= 0 && slot < slots.size()) getSlot(slot).set(stack); this.stateId = stateId; }
    public void broadcastChanges() { sync(false); }
    public void sendAllDataToRemote() { sync(true); }

    /**
     * Syncs only slots and the carried stack; Minecraft also sends changed data slots and notifies
     * slot listeners.
     */
    private void sync(boolean all) {
        for (int i = 0; synchronizer != null && i < slots.size(); i++) {
            if (all || !ItemStack.matches(remoteSlots.get(i), slots.get(i).getItem())) {
                remoteSlots.set(i, slots.get(i).getItem().copy());
                synchronizer.send(new ClientboundContainerSetSlotPacket(containerId, incrementStateId(), i, remoteSlots.get(i)));
            }
        }
        if (synchronizer != null && (all || !ItemStack.matches(remoteCarried, carried)))
            synchronizer.send(new ClientboundContainerSetSlotPacket(-1, incrementStateId(), -1, remoteCarried = carried.copy()));
    }

    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size() || button < 0 || button > 1) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        int placed = button == 0 ? carried.getCount() : 1;
        // Buttons above 1 are ignored, and any click type but QUICK_MOVE acts as a plain pickup
        // here; Minecraft gives SWAP, THROW, CLONE, PICKUP_ALL and QUICK_CRAFT their own handling.
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); ) moved = quickMoveStack(player, slotId);
        } else if (inSlot.isEmpty()) {
            carried = slot.safeInsert(carried, placed);
        } else if (!slot.mayPickup(player)) {
            return;
        } else if (carried.isEmpty()) {
            carried = take(slot, button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, player);
        } else if (slot.mayPlace(carried)) {
            if (ItemStack.isSameItemSameComponents(inSlot, carried)) carried = slot.safeInsert(carried, placed);
            else if (carried.getCount() <= slot.getMaxStackSize(carried)) { slot.setByPlayer(carried); carried = inSlot; }
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried) && inSlot.getCount() <= carried.getMaxStackSize() - carried.getCount()) {
            carried.grow(take(slot, inSlot.getCount(), player).getCount());
        }
        slot.setChanged();
    }

    // A slot that takes nothing (a result slot) gives only its whole stack.
    private static ItemStack take(Slot slot, int count, Player player) {
        ItemStack taken = slot.remove(slot.mayPlace(slot.getItem()) ? count : slot.getItem().getCount());
        if (!taken.isEmpty() && !slot.hasItem()) slot.setByPlayer(ItemStack.EMPTY);
        if (!taken.isEmpty()) slot.onTake(player, taken);
        return taken;
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack s = slot.getItem();
                int room = Math.min(slot.getMaxStackSize(stack) - s.getCount(), stack.getCount());
                if (room <= 0 || !slot.mayPlace(stack) || (pass == 0 ? s.isEmpty() || !ItemStack.isSameItemSameComponents(stack, s) : !s.isEmpty())) continue;
                if (pass == 0) { s.grow(room); stack.shrink(room); } else slot.setByPlayer(stack.split(room));
                slot.setChanged();
                moved = true;
                if (pass == 1) break;
            }
        }
        return moved;
    }

    public void removed(Player player) {
        if (!player.level().isClientSide) giveBack(player, carried);
        carried = ItemStack.EMPTY;
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) giveBack(player, container.removeItemNoUpdate(i));
    }

    private static void giveBack(Player player, ItemStack stack) {
        player.getInventory().add(stack);
        player.drop(stack, false);
    }
}
