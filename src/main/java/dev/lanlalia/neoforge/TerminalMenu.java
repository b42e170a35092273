/*
 * Runs a storage-controller terminal menu on both server and client. It lists the controller
 * network's items page by page, handles withdraw and deposit requests, offers an optional 3x3
 * crafting grid, and edits the cooking upgrades of linked storages. Menu slots 0–35 map to the
 * player inventory, 36–44 to the grid and 45 to the result. On the server, request and
 * requestManager apply one client action and then push a fresh snapshot packet. On the client,
 * acceptSnapshot and acceptManagerSnapshot keep the newest snapshot by sequence. A withdrawal is
 * applied only when its revision and view sequence match the server's, so a stale list index is
 * rejected.
 */
package dev.lanlalia.neoforge;

import dev.lanlalia.common.TerminalAction;
import dev.lanlalia.common.TerminalLayout;
import dev.lanlalia.common.TerminalView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.cooking.AutoCookingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.cooking.ICookingUpgrade;
import net.p3pp3rf1y.sophisticatedstorage.block.ControllerBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;

public final class TerminalMenu extends AbstractContainerMenu{
    public static final int PAGE_SIZE = 36;
    public static final int MAX_PAGE_SIZE = 180;
    /**
     * Count of player slots. Menu slots 0–35 are the player's inventory, and deposit-all and
     * inventoryCapacity scan the same inventory indices 0–35.
     */
    public static final int PLAYER_END = 36;
    public static final int CRAFT_START = PLAYER_END;
    /**
     * 36 player slots plus 9 grid slots put the result at index 45, so the menu holds 46 slots.
     */
    public static final int RESULT_SLOT = 45;

    private final Inventory inventory;
    private final BlockPos pos;
    private final CraftingContainer crafting = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer result = new ResultContainer();
    /**
     * Last crafted grid layout, one item of count 1 per cell, with EMPTY where the cell was empty.
     * refillGrid reads it.
     */
    private final ItemStack[] lastPattern = new ItemStack[9];
    private String search = "";
    private TerminalView.Sort sort = TerminalView.Sort.NAME;
    private boolean reverse;
    private boolean craftingEnabled;
    /**
     * True while the grid is changed in bulk. slotsChanged ignores calls during that time, and
     * each bulk change recomputes the result once in its finally block.
     */
    private boolean consumingRecipe;
    private TerminalLayout layout = new TerminalLayout(TerminalLayout.MIN_COLUMNS, TerminalLayout.MIN_ROWS, false);
    private int page;
    /**
     * Bumped whenever the item identities on the current page change, with counts ignored.
     * Withdraw requests must echo it.
     */
    private int revision;
    /**
     * Sequence of the last accepted QUERY. Older queries are dropped, and withdrawals must carry
     * this exact value.
     */
    private int viewSequence;
    private int clientSequence;
    private int requestsThisTick;
    /**
     * Starts far in the past so that the first server broadcastChanges refreshes at once.
     */
    private long lastRefresh = -100;
    private long lastRequest = -1;
    /**
     * Entries of the current page as last sent. Withdraw indices point into this list.
     */
    private List<TerminalView.Entry<ItemStack>> shown = List.of();

    /**
     * On the server this is the last snapshot sent; on the client it is the newest snapshot
     * received.
     */
    public TerminalPackets.Snapshot display;
    public TerminalManagerPackets.Snapshot managerDisplay;
    private int managerSequence;

    public TerminalMenu(final int id, final Inventory inventory, final BlockPos pos){
        super(LanlaLia.MENU.get(), id);
        this.inventory = inventory;
        this.pos = pos.immutable();
        Arrays.fill(lastPattern, ItemStack.EMPTY);
        // The loop runs from 0 to 45 inclusive and adds all 46 slots in index order, matching the
        // constants above.
        for(int i = 0; i <= RESULT_SLOT; ++i) addSlot(createSlot(i, layout));
    }

    private Slot createSlot(final int i, final TerminalLayout geometry){
        if(i < PLAYER_END){
            final int col = i % 9;
            // Menu slots 0–26 map row by row to inventory slots 9–35, and slots 27–35 map to
            // hotbar slots 0–8. For example, i = 10 gives col 1 and inventory slot 1 + 9 + 9 = 19.
            final int inventorySlot = i < 27 ? col + i / 9 * 9 + 9 : col;
            final int py = i < 27 ? geometry.inventoryY() + i / 9 * 18 : geometry.hotbarY();
            return new Slot(inventory, inventorySlot, geometry.inventoryX() + col * 18, py);
        }else if(i < RESULT_SLOT){
            final int j = i - CRAFT_START;
            // Grid cells are hidden and locked while crafting is off, so no item can be placed
            // there or taken out.
            return new Slot(crafting, j, geometry.craftX() + j % 3 * 18, geometry.craftY() + j / 3 * 18){
                @Override public boolean isActive(){ return craftingEnabled; }
                @Override public boolean mayPlace(final ItemStack stack){ return craftingEnabled; }
                @Override public boolean mayPickup(final Player player){ return craftingEnabled; }
            };
        }else{
            return new ResultSlot(inventory.player, crafting, result, 0, geometry.resultX(), geometry.resultY()){
                @Override public boolean isActive(){ return craftingEnabled; }
                @Override public boolean mayPickup(final Player player){ return craftingEnabled && super.mayPickup(player); }
                @Override public void onTake(final Player player, final ItemStack stack){
                    // Only the server remembers the pattern, because refillGrid runs there.
                    if(!player.level().isClientSide) rememberPattern();
                    // Suppresses a result recompute for each ingredient consumed. The finally
                    // block recomputes once, after super.onTake has shrunk the grid.
                    consumingRecipe = true;
                    try{ super.onTake(player, stack); }finally{ consumingRecipe = false; slotsChanged(crafting); }
                }
            };
        }
    }

    /** Rebuilds all slots at the positions of the given layout; client side only. */
    public void positionClientSlots(final TerminalLayout geometry){
        if(!inventory.player.level().isClientSide) throw new IllegalStateException("Client layout only");
        layout = geometry;
        if(!geometry.crafting()) craftingEnabled = false;
        // Each replacement keeps its index, so slot numbers in client clicks still line up with
        // the server's slots.
        for(int i=0;i<slots.size();i++){ final Slot replacement = createSlot(i, geometry); replacement.index = i; slots.set(i, replacement); }
    }

    public int nextClientSequence(){ return ++clientSequence; }

    public void acceptSnapshot(final TerminalPackets.Snapshot snapshot){
        // An equal sequence is accepted, so a snapshot re-sent with the same sequence still
        // replaces the one shown.
        if(display != null && snapshot.sequence() < display.sequence()) return;
        display = snapshot;
        // The client's grid slots follow the server's crafting flag.
        craftingEnabled = snapshot.crafting();
    }

    public void acceptManagerSnapshot(final TerminalManagerPackets.Snapshot snapshot){
        if(managerDisplay != null && snapshot.sequence() < managerDisplay.sequence()) return;
        managerDisplay = snapshot;
    }

    public boolean craftingEnabled(){ return craftingEnabled; }

    private ControllerBlockEntity controller(){
        final Level level = inventory.player.level();
        // hasChunkAt keeps the lookup from loading a chunk. An unloaded or replaced controller
        // yields null, which makes stillValid fail.
        return level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof ControllerBlockEntity c ? c : null;
    }

    @Override public boolean stillValid(final Player player){
        // 64 is a squared distance, so the player must stay within 8 blocks of the controller
        // block's centre.
        return player == inventory.player && !player.isSpectator() && player.isAlive()
            && player.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) <= 64
            && controller() != null;
    }

    @Override public void broadcastChanges(){
        super.broadcastChanges();
        // On the server the item list is resent at most once every 10 game ticks here, in addition
        // to the refresh after each request.
        if(inventory.player instanceof ServerPlayer && stillValid(inventory.player) && inventory.player.level().getGameTime() - lastRefresh >= 10) refresh();
    }

    private void refresh(){
        if(!(inventory.player instanceof ServerPlayer player) || !stillValid(player)) return;
        lastRefresh = player.level().getGameTime();
        final ControllerNetwork network = new ControllerNetwork(controller());
        final List<TerminalView.Entry<ItemStack>> all = network.snapshot();
        final var filtered = TerminalView.query(all, search, sort, reverse);
        // The page count rounds up and is at least 1. For example, 100 entries with 36 per page
        // give (100 + 35) / 36 = 3 pages, and page is then clamped to 0..2.
        final int pageSize = layout.pageSize(), pages = Math.max(1,(filtered.size() + pageSize - 1) / pageSize);
        page = Math.clamp(page, 0, pages - 1);
        final var next = List.copyOf(filtered.subList(page * pageSize, Math.min(filtered.size(), (page + 1) * pageSize)));
        boolean same = shown.size() == next.size();
        // Entries are compared by item and components only, so a change in counts keeps the
        // revision and pending withdrawals stay valid.
        if(same) for(int i=0;i<shown.size();i++) if(!ItemStack.isSameItemSameComponents(shown.get(i).value(), next.get(i).value())){ same = false; break; }
        if(!same) revision++;
        shown = next;
        // The snapshot carries the total count over all entries, the filtered entry count, the
        // layout, the crafting flag and the view sequence the client must send back.
        display = new TerminalPackets.Snapshot(containerId, revision, page, pages, filtered.size(), all.stream().mapToLong(TerminalView.Entry::count).sum(), network.inventories(), layout.columns(), layout.rows(), craftingEnabled, viewSequence, shown.stream().map(e -> new TerminalPackets.Display(e.value(), e.count())).toList());
        PacketDistributor.sendToPlayer(player, display);
    }

    void request(final TerminalPackets.Request request){
        if(!stillValid(inventory.player)) return;
        final long tick = inventory.player.level().getGameTime();
        // The counter resets on the first request of each game tick, and any request beyond the
        // 32nd in that tick is ignored.
        if(lastRequest != tick){ lastRequest = tick; requestsThisTick = 0; }
        if(++requestsThisTick > 32) return;
        if(request.action() == TerminalAction.QUERY){
            if(request.sequence() < viewSequence) return;
            // The sort index is clamped to 0..2, so an out-of-range value picks the first or last
            // order instead of throwing.
            viewSequence = request.sequence(); search = request.search(); sort = TerminalView.Sort.values()[Math.clamp(request.sort(), 0, 2)];
            // A query only changes the view state, including whether crafting is enabled; the
            // refresh below sends the result.
            reverse = request.reverse(); page = Math.max(0, request.page()); layout = new TerminalLayout(request.columns(), request.rows(), request.crafting()); craftingEnabled = layout.crafting();
        } else {
            final ControllerNetwork network = new ControllerNetwork(controller());
            switch(request.action()){
                case TerminalAction.WITHDRAW_STACK, TerminalAction.WITHDRAW_ONE, TerminalAction.WITHDRAW_TO_INVENTORY -> {
                    // A stale revision, sequence or index resends the current view and drops the
                    // withdrawal, instead of taking a different item.
                    if(request.revision() != revision || request.sequence() != viewSequence || request.index() < 0 || request.index() >= shown.size()){ refresh(); return; }
                    final var identity = shown.get(request.index()).value();
                    final ItemStack carried = getCarried();
                    // WITHDRAW_STACK and WITHDRAW_ONE can only add to a carried stack of the same item.
                    if(request.action() != TerminalAction.WITHDRAW_TO_INVENTORY && !carried.isEmpty() && !ItemStack.isSameItemSameComponents(carried, identity)) return;
                    // WITHDRAW_TO_INVENTORY fills the player inventory; the others fill the cursor up to one
                    // stack, e.g. max 64 with 40 carried leaves 24.
                    final int capacity = request.action() == TerminalAction.WITHDRAW_TO_INVENTORY ? inventoryCapacity(identity) : identity.getMaxStackSize() - carried.getCount();
                    // The amount is one item or a full stack, capped by capacity. For example,
                    // WITHDRAW_ONE with 64 of 64 carried gives amount 0, and nothing is extracted.
                    final int amount = Math.min(request.action() == TerminalAction.WITHDRAW_ONE ? 1 : identity.getMaxStackSize(), capacity);
                    if(amount > 0){
                        final var extracted = network.extract(identity, amount);
                        // inventory.add shrinks extracted by whatever fits, and any rest is
                        // dropped at the player's feet.
                        if(request.action() == TerminalAction.WITHDRAW_TO_INVENTORY){ inventory.add(extracted); if(!extracted.isEmpty()) inventory.player.drop(extracted, false); }
                        else if(carried.isEmpty()) setCarried(extracted); else carried.grow(extracted.getCount());
                    }
                }
                // Whatever the network cannot take stays on the cursor.
                case TerminalAction.DEPOSIT_CURSOR -> setCarried(network.insert(getCarried()));
                // inventory.selected is a hotbar index, which is also the inventory index that
                // deposit expects.
                case TerminalAction.DEPOSIT_HELD -> deposit(inventory.selected, network);
                // Walks inventory indices 0–35, covering both the main inventory and the hotbar.
                case TerminalAction.DEPOSIT_ALL -> { for(int i=0;i<PLAYER_END;i++) deposit(i, network); }
                case TerminalAction.CLEAR_CRAFTING -> { if(craftingEnabled) clearGrid(network); }
                case TerminalAction.REFILL_CRAFTING -> { if(craftingEnabled) refillGrid(network); }
                // An unknown action returns without a refresh or a sync.
                default -> {return;}
            }
            inventory.setChanged();
        }
        refresh();
        // Calls the base sync directly so that slot changes go out now, without the override's
        // throttled refresh repeating the one above.
        super.broadcastChanges();
    }

    void requestManager(final TerminalManagerPackets.Request request){
        if(!(inventory.player instanceof ServerPlayer player) || !stillValid(player)) return;
        final ControllerBlockEntity controller = controller(); if(controller == null) return;
        // Storages are paged five at a time. For example, 11 positions give (11 + 4) / 5 = 3
        // pages.
        final int pages = Math.max(1, (controller.getStoragePositions().size() + 4) / 5);
        final int requestedPage = Math.clamp(request.page(), 0, pages - 1);
        final BlockPos target = BlockPos.of(request.pos());
        // Only action 0 may name a position outside the controller's storages. Every other action
        // must target a linked storage or is ignored without a snapshot.
        if(request.action() != 0 && !controller.getStoragePositions().contains(target)) return;

        // Action 2 toggles the enabled state of the cooking upgrade at index, counted in
        // cookingUpgrades order.
        if(request.action() == 2 && player.serverLevel().getBlockEntity(target) instanceof StorageBlockEntity storage){
            final var cooking = cookingUpgrades(storage);
            if(request.index() < 0 || request.index() >= cooking.size() || request.index() >= 6) return;
            final var upgrade = cooking.get(request.index());
            if(upgrade instanceof IUpgradeWrapper wrapper) wrapper.setEnabled(!wrapper.isEnabled());
            storage.setChanged();
        } else if((request.action() == 5 || request.action() == 6 || request.action() == 7)
                && player.serverLevel().getBlockEntity(target) instanceof StorageBlockEntity storage){
            final var cooking = cookingUpgrades(storage);
            // Action 5 packs the index as upgrade * 32 + side * 16 + slot, and actions 6 and 7
            // pack it as upgrade * 2 + side. For example, index 50 with action 5 means upgrade 1,
            // side 1 (fuel) and slot 2.
            final int upgrade = request.action() == 5 ? request.index() / 32 : request.index() / 2;
            if(request.index() < 0 || upgrade >= cooking.size() || upgrade >= 6 || !(cooking.get(upgrade) instanceof AutoCookingUpgradeWrapper<?, ?, ?> wrapper)) return;
            final int side = request.action() == 5 ? request.index() % 32 / 16 : request.index() % 2;
            final var logic = side == 0 ? wrapper.getInputFilterLogic() : wrapper.getFuelFilterLogic();
            if(request.action() == 5){
                final int slot = request.index() % 16;
                if(slot >= logic.getFilterHandler().getSlots()) return;
                final var carried = getCarried();
                // The filter slot takes a one-item copy of the cursor, or is cleared when the
                // cursor is empty. The carried stack itself is left unchanged.
                logic.getFilterHandler().setStackInSlot(slot, carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
            } else {
                final var id = ResourceLocation.tryParse(request.name()); if(id == null) return;
                final var tag = TagKey.create(Registries.ITEM, id);
                if(request.action() == 6){
                    // Action 6 adds a tag only if the item registry knows it. Action 7 removes the
                    // tag without that check.
                    if(player.registryAccess().lookupOrThrow(Registries.ITEM).get(tag).isEmpty()) return;
                    logic.addTag(tag);
                } else logic.removeTagName(tag);
            }
            // Every filter edit switches the filter to allow-list mode.
            logic.setAllowList(true);
            storage.setChanged();
        } else if((request.action() == 3 || request.action() == 4)
                && player.serverLevel().getBlockEntity(target) instanceof StorageBlockEntity storage){
            // Actions 3 and 4 address upgrade * 3 + slot, the same order as the flat cooking stack
            // list in sendManagerSnapshot. For example, index 7 is slot 1 of upgrade 2.
            final int upgrade = request.index() / 3, slot = request.index() % 3;
            final var cooking = cookingUpgrades(storage);
            if(upgrade < 0 || upgrade >= cooking.size() || upgrade >= 6 || request.index() < 0) return;
            final var cookingInventory = ((ICookingUpgrade<?>)cooking.get(upgrade)).getCookingLogic().getCookingInventory();
            if(slot < 0 || slot >= cookingInventory.getSlots()) return;
            // Action 3 inserts a copy of the cursor and keeps on the cursor whatever the slot
            // rejects. Action 4 takes up to 64 items, but only into an empty cursor.
            if(request.action() == 3 && !getCarried().isEmpty()) setCarried(cookingInventory.insertItem(slot, getCarried().copy(), false));
            else if(request.action() == 4 && getCarried().isEmpty()) setCarried(cookingInventory.extractItem(slot, 64, false));
            storage.setChanged();
        }
        // Reached only when no check above returned early. It sends the requested page after
        // clamping.
        sendManagerSnapshot(player, controller, requestedPage);
    }

    private List<IUpgradeWrapper> cookingUpgrades(final StorageBlockEntity storage){
        // Sorting by upgrade slot key gives a stable order, so client indices match the order used
        // in snapshots. At most six cooking upgrades are considered.
        return storage.getStorageWrapper().getUpgradeHandler().getSlotWrappers().entrySet().stream()
            .sorted(Map.Entry.comparingByKey()).map(Map.Entry::getValue).filter(ICookingUpgrade.class::isInstance).limit(6).toList();
    }

    private void sendManagerSnapshot(final ServerPlayer player, final ControllerBlockEntity controller, final int page){
        final List<TerminalManagerPackets.Entry> entries = new ArrayList<>();
        final var positions = controller.getStoragePositions();
        final int pages = Math.max(1, (positions.size() + 4) / 5), start = page * 5;
        for(final BlockPos storagePos : positions.subList(Math.min(start, positions.size()), Math.min(start + 5, positions.size()))){
            // Unloaded or non-storage positions are skipped, so a page may list fewer than five
            // entries.
            if(!(player.serverLevel().hasChunkAt(storagePos) && player.serverLevel().getBlockEntity(storagePos) instanceof StorageBlockEntity storage)) continue;
            final var cooking = cookingUpgrades(storage);
            final List<Boolean> enabled = cooking.stream().map(IUpgradeWrapper::isEnabled).toList();
            final List<ItemStack> cookingStacks = new ArrayList<>(), furnace = cooking.stream().map(w -> w.getUpgradeStack().copy()).toList();
            final List<TerminalManagerPackets.Filter> inputs = new ArrayList<>(), fuels = new ArrayList<>();
            for(final var wrapper : cooking){
                if(!(wrapper instanceof ICookingUpgrade<?> upgrade)) continue;
                final var cookingInventory = upgrade.getCookingLogic().getCookingInventory();
                // Each upgrade adds exactly three stacks, padded with EMPTY, which keeps the flat
                // list aligned with index / 3 in requestManager.
                for(int i=0;i<3;i++) cookingStacks.add(i < cookingInventory.getSlots() ? cookingInventory.getStackInSlot(i).copy() : ItemStack.EMPTY);
                if(wrapper instanceof AutoCookingUpgradeWrapper<?, ?, ?> auto){
                    inputs.add(filterSnapshot(auto.getInputFilterLogic()));
                    fuels.add(filterSnapshot(auto.getFuelFilterLogic()));
                } else {
                    inputs.add(new TerminalManagerPackets.Filter(List.of(), List.of()));
                    fuels.add(new TerminalManagerPackets.Filter(List.of(), List.of()));
                }
            }
            final Component custom = storage.getCustomName();
            final String name = (custom == null ? storage.getMenuDisplayName() : custom).getString();
            entries.add(new TerminalManagerPackets.Entry(storagePos.immutable(), name, furnace, enabled, List.copyOf(cookingStacks), List.copyOf(inputs), List.copyOf(fuels)));
        }
        // The sequence increases with every snapshot, so the client's acceptManagerSnapshot drops
        // older ones.
        managerDisplay = new TerminalManagerPackets.Snapshot(containerId, ++managerSequence, page, pages, List.copyOf(entries));
        PacketDistributor.sendToPlayer(player, managerDisplay);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private TerminalManagerPackets.Filter filterSnapshot(final FilterLogic logic){
        final List<ItemStack> stacks = new ArrayList<>();
        final var handler = logic.getFilterHandler();
        // At most 16 filter stacks are sent, the same bound as the slot field of action 5.
        for(int i=0;i<Math.min(16, handler.getSlots());i++) stacks.add(handler.getStackInSlot(i).copy());
        // Tags are sorted by id so their order is stable between snapshots.
        final List<ResourceLocation> tags = logic.getTagKeys().stream().map(TagKey::location).sorted().toList();
        return new TerminalManagerPackets.Filter(List.copyOf(stacks), tags);
    }

    @Override public void slotsChanged(final Container changed){
        // Client-side calls and bulk grid changes skip the recompute; only the server decides the
        // result.
        if(consumingRecipe || !(inventory.player instanceof ServerPlayer player)) return;
        final ServerLevel level = player.serverLevel();
        ItemStack output = ItemStack.EMPTY;
        final var recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, crafting.asCraftInput(), level);
        // setRecipeUsed can refuse the recipe for this player, which leaves the result empty.
        if(recipe.isPresent() && result.setRecipeUsed(level, player, recipe.get())){
            final ItemStack assembled = recipe.get().value().assemble(crafting.asCraftInput(), level.registryAccess());
            if(assembled.isItemEnabled(level.enabledFeatures())) output = assembled;
        }
        result.setItem(0, output);
        // setRemoteSlot records what the client will now hold, so the next sync does not resend
        // it. The packet below updates the client's result slot at once.
        setRemoteSlot(RESULT_SLOT, output);
        player.connection.send(new ClientboundContainerSetSlotPacket(containerId, incrementStateId(), RESULT_SLOT, output));
    }

    private void rememberPattern(){ for(int i=0;i<9;i++) lastPattern[i] = crafting.getItem(i).copyWithCount(1); }
    private void refillGrid(final ControllerNetwork network){
        // With no remembered pattern, the current grid becomes the pattern.
        boolean empty = true; for(final var s : lastPattern) if(!s.isEmpty()){ empty = false; break; } if(empty) rememberPattern();
        consumingRecipe = true; try{ for(int i=0;i<9;i++){
            final ItemStack wanted = lastPattern[i], current = crafting.getItem(i);
            // Each call adds at most one item per cell. It only adds to cells that are empty or
            // hold the remembered item, and stops at the item's max stack size.
            if(!wanted.isEmpty() && (current.isEmpty() || ItemStack.isSameItemSameComponents(wanted, current)) && current.getCount() < wanted.getMaxStackSize()){
                final var added = network.extract(wanted, 1);
                if(!added.isEmpty()){ if(current.isEmpty()) crafting.setItem(i, added); else { current.grow(added.getCount()); crafting.setChanged(); } }
            }
        } }finally{ consumingRecipe = false; slotsChanged(crafting); }
    }
    private void clearGrid(final ControllerNetwork network){
        consumingRecipe = true; try{ for(int i=0;i<9;i++){
            final ItemStack remaining = network.insert(crafting.getItem(i));
            // Whatever the network rejects is moved to the player slots. moveItemStackTo shrinks
            // remaining, and anything still left stays in the grid.
            if(!remaining.isEmpty()) moveItemStackTo(remaining, 0, PLAYER_END, false);
            crafting.setItem(i, remaining);
        } }finally{ consumingRecipe = false; slotsChanged(crafting); }
    }
    /**
     * On the server, grid contents go back to the player and the result slot is emptied when the
     * menu closes.
     */
    @Override public void removed(final Player player){ super.removed(player); if(!player.level().isClientSide){ clearContainer(player, crafting); result.clearContent(); } }
    @Override public void clicked(final int slot, final int button, final ClickType clickType, final Player player){
        // While crafting is off, the grid and result slots refuse all clicks.
        if(!stillValid(player) || slot >= PLAYER_END && !craftingEnabled) return;
        super.clicked(slot, button, clickType, player);
    }
    /**
     * Double-click collection never takes from the result slot, since that would craft.
     */
    @Override public boolean canTakeItemForPickAll(final ItemStack carried, final Slot slot){ return slot.container != result && super.canTakeItemForPickAll(carried, slot); }
    private int inventoryCapacity(final ItemStack stack){
        // An empty slot counts as a full stack of space. A matching slot counts the room left up
        // to the lower of the inventory limit and the item limit; for example, 50 of 64 leaves 14.
        int space = 0; for(int i=0;i<PLAYER_END;i++){ final var s = inventory.getItem(i); if(s.isEmpty()) space += stack.getMaxStackSize(); else if(ItemStack.isSameItemSameComponents(s, stack)) space += Math.max(0, Math.min(inventory.getMaxStackSize(), s.getMaxStackSize()) - s.getCount()); }
        return space;
    }
    /**
     * index is an inventory index, and the network's remainder replaces the stack.
     */
    private void deposit(final int index, final ControllerNetwork network){ final var stack = inventory.getItem(index); if(!stack.isEmpty()) inventory.setItem(index, network.insert(stack)); }

    @Override public ItemStack quickMoveStack(final Player player, final int index){
        // Out-of-range indices move nothing, and neither do grid and result slots while crafting
        // is off.
        if(!stillValid(player) || index < 0 || index >= slots.size() || index >= PLAYER_END && !craftingEnabled) return ItemStack.EMPTY;
        final Slot slot = slots.get(index);
        final ItemStack stack = slot.getItem(), original = stack.copy();
        if(original.isEmpty()) return ItemStack.EMPTY;
        if(index == RESULT_SLOT){
            stack.getItem().onCraftedBy(stack, player.level(), player);
            // With reverse set to true, filling starts from the last player slot. If nothing fits,
            // the craft is abandoned.
            if(!moveItemStackTo(stack, 0, PLAYER_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
            if(stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
            // onTake consumes the ingredients through the result slot's override above.
            slot.onTake(player, stack);
            if(!stack.isEmpty()) player.drop(stack, false);
            // Returning the original lets the base shift-click loop craft again while the result
            // slot holds the same item.
            return original;
        }
        // Any other slot, grid cells included, sends its whole stack into the network and keeps
        // the remainder. Returning EMPTY ends the shift-click loop.
        slot.setByPlayer(new ControllerNetwork(controller()).insert(original)); slot.setChanged(); refresh(); return ItemStack.EMPTY;
    }
}
