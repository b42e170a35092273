/*
 * Client screen for a storage-network terminal. It shows one server-computed page of network items
 * in a grid, sends queries and item actions to the server, and offers a furnace-upgrade manager
 * overlay. init derives the whole geometry from TerminalLayout.fit and rebuilds every widget. Each
 * query carries the search text, sort, order, page, grid size, crafting flag and a fresh sequence
 * number, and ready() only accepts the menu's snapshot once it echoes that sequence and matches
 * the current grid. containerTick drives debounced searches, retries and manager refreshes, while
 * the mouse and key handlers check the help overlay first, then the manager view, then the
 * terminal grid.
 */
package dev.lanlalia.neoforge.client;

import dev.lanlalia.common.TerminalAction;
import dev.lanlalia.common.TerminalLayout;
import dev.lanlalia.common.TerminalView;
import dev.lanlalia.neoforge.TerminalConfig;
import dev.lanlalia.neoforge.TerminalManagerPackets;
import dev.lanlalia.neoforge.TerminalMenu;
import dev.lanlalia.neoforge.TerminalPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class TerminalScreen extends AbstractContainerScreen<TerminalMenu> {
	/**
	 * Static, so the search text outlives this screen instance and the constructor restores it the
	 * next time a terminal screen opens in the same client session.
	 */
	private static String rememberedSearch = "";

	private final Inventory inventory;
	private TerminalLayout layout;
	private TerminalLayout.Size size;
	private TerminalView.Sort sort;
	private boolean reverse;
	private boolean crafting;
	private boolean help, scrolling;
	private EditBox search;
	private String lastSearch;
	/**
	 * debounce counts ticks until typed text is queried. viewSequence is the sequence of the
	 * latest query, which ready() compares with the snapshot. requestedPage is the page last asked
	 * for. lastQueryTick and ticks time the retry in containerTick.
	 */
	private int debounce, viewSequence, requestedPage, lastQueryTick, ticks;
	/**
	 * Cleared at the start of mouseClicked and set by focusSearch. A button that asks for search
	 * focus during super.mouseClicked therefore gets that focus applied again after the superclass
	 * has finished handling the click.
	 */
	private boolean searchFocusRequested;
	private enum View { TERMINAL, FURNACE }
	private View view = View.TERMINAL;
	/**
	 * managerPage is the server-side manager page sent with every manager request. furnaceListPage
	 * pages locally through the rows of that server page. filterTagPage pages the tag list inside
	 * the filter editor.
	 */
	private int managerPage, furnaceListPage, filterTagPage;
	private boolean fuelFilter;
	/**
	 * Non-null switches renderManager and the furnace branch of mouseClicked from the row list to
	 * the filter editor. selectedFurnaceUpgrade indexes that entry's furnaceUpgrades and its
	 * filter lists.
	 */
	private BlockPos selectedFurnace;
	private int selectedFurnaceUpgrade;
	private EditBox tagField;
	/**
	 * Rebuilt on every init. Buttons that do not belong to the current mode stay null, and
	 * updateButtons skips nulls.
	 */
	private TerminalButton previous, next, cursor, held, all, clearCraft, refill, clearSearch;
	/**
	 * Holds buttons created at y ≤ 22, which is the title-bar row. render draws their tooltips by
	 * hand while the manager overlay is open, because that path skips the normal tooltip pass.
	 */
	private final List<TerminalButton> toolbarButtons = new ArrayList<>();

	public TerminalScreen(TerminalMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.inventory = inventory;
		// Preferences are read from the config once per screen. The buttons and setters write
		// changes back and save immediately.
		size = TerminalConfig.SIZE.get();
		sort = TerminalConfig.SORT.get();
		reverse = TerminalConfig.REVERSE.get();
		crafting = TerminalConfig.CRAFTING.get();
		lastSearch = rememberedSearch;
	}

	/**
	 * Every label and tooltip key is looked up under the gui.lanlalia. prefix, so "search" becomes
	 * gui.lanlalia.search.
	 */
	private MutableComponent text(String key) {
		return Component.translatable("gui.lanlalia." + key);
	}

	/**
	 * Runs when the screen opens, after a resize, and from rebuildWidgets when size, crafting mode
	 * or sort changes. Every widget and the layout are recreated, which is why fields such as the
	 * tag field must be rebuilt here.
	 */
	@Override
	protected void init() {
		toolbarButtons.clear();
		// Read before search is replaced by a new EditBox, so keyboard focus in the search box
		// survives a rebuild.
		boolean wasSearchFocused = search != null && search.isFocused();
		// The layout and image size must be set before super.init, which centres the screen from
		// imageWidth and imageHeight to produce the leftPos and topPos that every widget below is
		// offset by.
		layout = TerminalLayout.fit(width, height, size, crafting);
		imageWidth = layout.width();
		imageHeight = layout.height();
		super.init();

		// Moves the menu's client slots to the positions this layout assigns before any slot is
		// drawn or clicked.
		menu.positionClientSlots(layout);
		inventoryLabelX = layout.gridX();
		inventoryLabelY = layout.inventoryPanelY() + 3;

		search = new EditBox(font, leftPos + 14, topPos + 33, layout.gridWidth() - 25, 12, text("search"));
		search.setMaxLength(128);
		search.setBordered(false);
		search.setTextColor(0x404040);
		search.setTextShadow(false);
		search.setHint(text("search"));
		// The saved text is applied before the responder is attached, so restoring it does not
		// start a debounce or send an extra query.
		search.setValue(lastSearch);
		search.setResponder(value -> {
			lastSearch = value;
			rememberedSearch = value;
			// Each edit restarts a four-tick countdown. containerTick queries page 0 only when the
			// countdown reaches zero, so quick typing produces a single query.
			debounce = 4;
		});
		addRenderableWidget(search);
		if (wasSearchFocused) focusSearch();
		// Sits at the right end of the search panel. updateButtons hides and disables it whenever
		// the search is empty.
		clearSearch = button(layout.gridX() + layout.gridWidth() - 15, 31, 12, 13, Component.literal("x"), "clear_search", b -> {
			search.setValue("");
			focusSearch();
		});

		int sidebar = layout.sidebarX();
		TerminalButton sortButton = button(sidebar + 3, 29, 78, 18, text("sort_" + sort.name().toLowerCase(Locale.ROOT)), "sort_tip", b -> {
			// Steps to the next Sort constant and wraps, so the last constant goes back to the
			// first.
			sort = TerminalView.Sort.values()[(sort.ordinal() + 1) % TerminalView.Sort.values().length];
			TerminalConfig.SORT.set(sort);
			save();
			b.setMessage(text("sort_" + sort.name().toLowerCase(Locale.ROOT)));
			((TerminalButton) b).icon = sortIcon();
			// A new sort or order resets to page 0 under a new sequence. The old snapshot then
			// stops counting as ready until the server answers.
			requestPage(0);
		});
		sortButton.icon = sortIcon();
		TerminalButton orderButton = button(sidebar + 84, 29, 24, 18, Component.literal(reverse ? "v" : "^"), "order_tip", b -> {
			reverse = !reverse;
			TerminalConfig.REVERSE.set(reverse);
			save();
			((TerminalButton) b).icon = reverse ? TerminalIcon.ORDER_DESC : TerminalIcon.ORDER_ASC;
			requestPage(0);
		});
		orderButton.icon = reverse ? TerminalIcon.ORDER_DESC : TerminalIcon.ORDER_ASC;
		orderButton.iconOnly = true;

		// The toolbar is anchored 93 px from the right edge. Icons sit 21 px apart, with the
		// furnace button one step left of the resize button.
		int toolX = imageWidth - 93;
		// Pressing this again while the furnace view is open returns to the terminal, because
		// selectView toggles.
		TerminalButton furnaceButton = button(toolX - 21, 6, 18, 16, text("furnace_tip"), "furnace_tip", b -> selectView(View.FURNACE));
		furnaceButton.iconOnly = true;
		furnaceButton.itemIcon = new ItemStack(Items.FURNACE);
		iconButton(toolX, 6, 18, 16, TerminalIcon.RESIZE, "size_tip", b -> cycleSize())
			.setTooltip(Tooltip.create(text("size_tip").append(" ").append(text("size_" + size.name().toLowerCase(Locale.ROOT)))));
		TerminalButton craftButton = iconButton(toolX + 21, 6, 18, 16, TerminalIcon.CRAFT, "craft_toggle", b -> toggleCrafting());
		craftButton.accent = crafting;
		iconButton(toolX + 42, 6, 18, 16, TerminalIcon.HELP, "help", b -> help = !help);
		iconButton(toolX + 63, 6, 18, 16, TerminalIcon.CLOSE, "close", b -> onClose());

		previous = iconButton(sidebar + 6, 92, 18, 14, TerminalIcon.PREVIOUS, "previous", b -> requestPage(page() - 1));
		next = iconButton(sidebar + 87, 92, 18, 14, TerminalIcon.NEXT, "next", b -> requestPage(page() + 1));

		// Clears all mode-specific buttons, so the branch not taken below leaves its fields null.
		refill = clearCraft = all = held = cursor = null;
		if (crafting) {
			clearCraft = button(sidebar + 7, 190, 47, 13, text("clear_grid"), "clear_grid_tip", b -> sendAction(TerminalAction.CLEAR_CRAFTING, -1));
			refill = button(sidebar + 58, 190, 47, 13, text("refill"), "refill_tip", b -> sendAction(TerminalAction.REFILL_CRAFTING, -1));
			all = button(sidebar + 7, 206, 47, 13, text("all_short"), "deposit_all_tip", b -> sendAction(TerminalAction.DEPOSIT_ALL, -1));
			cursor = button(sidebar + 58, 206, 47, 13, text("cursor_short"), "deposit_cursor", b -> sendAction(TerminalAction.DEPOSIT_CURSOR, -1));
		} else {
			held = button(sidebar + 7, 133, 97, 18, text("deposit_stack"), "deposit_stack_tip", b -> sendAction(TerminalAction.DEPOSIT_HELD, -1));
			all = button(sidebar + 7, 156, 97, 18, text("deposit_all"), "deposit_all_tip", b -> sendAction(TerminalAction.DEPOSIT_ALL, -1));
			cursor = button(sidebar + 7, 179, 97, 18, text("deposit_cursor"), "deposit_cursor", b -> sendAction(TerminalAction.DEPOSIT_CURSOR, -1));
			// The filter shortcuts only fit in tall panels. renderBg uses the same 276 threshold
			// for the "filters" heading drawn above them.
			if (imageHeight >= 276) {
				button(sidebar + 7, 223, 47, 16, Component.literal("@mod"), "mod_filter", b -> addFilter("@"));
				button(sidebar + 58, 223, 47, 16, Component.literal("#tag"), "tag_filter", b -> addFilter("#"));
			}
		}
		clearSearch.icon = TerminalIcon.CLOSE;
		clearSearch.iconOnly = true;
		clearSearch.quiet = true;
		// The four crafting buttons are first created with text, then moved into one row of 22×20
		// icon buttons spaced 26 px apart at y 194. Their message becomes the tooltip text, which
		// is not drawn because iconOnly is set.
		if (crafting) {
			// Crafting mode packs the four actions into one icon row
			int[] craftXs = { sidebar + 7, sidebar + 33, sidebar + 59, sidebar + 85 };
			TerminalButton[] craftButtons = { clearCraft, refill, all, cursor };
			TerminalIcon[] craftIcons = { TerminalIcon.CLEAR, TerminalIcon.REFILL, TerminalIcon.DEPOSIT_ALL, TerminalIcon.DEPOSIT_CURSOR };
			String[] craftTips = { "clear_grid_tip", "refill_tip", "deposit_all_tip", "deposit_cursor" };
			for (int index = 0; index < craftButtons.length; index++) {
				TerminalButton button = craftButtons[index];
				button.setX(leftPos + craftXs[index]);
				button.setY(topPos + 194);
				button.setWidth(22);
				button.setHeight(20);
				button.icon = craftIcons[index];
				button.iconOnly = true;
				button.setMessage(text(craftTips[index]));
			}
		} else {
			held.icon = TerminalIcon.DEPOSIT_HELD;
			all.icon = TerminalIcon.DEPOSIT_ALL;
			cursor.icon = TerminalIcon.DEPOSIT_CURSOR;
		}
		// Every rebuild sends a fresh query with the current column and row counts. After a resize
		// or mode switch the old snapshot no longer matches, and ready() would stay false without
		// it.
		requestPage(Math.max(0, requestedPage));
		// Rebuilding discards all widgets, so an open filter editor gets a new tag field that
		// keeps the text the old field held.
		if (selectedFurnace != null && view == View.FURNACE) {
			String oldTag = tagField == null ? "" : tagField.getValue();
			int tx = leftPos + 20;
			int ty = topPos + imageHeight - 45;
			tagField = createTagField(tx, ty, Math.max(72, imageWidth - 112), oldTag);
			addRenderableWidget(tagField);
		} else tagField = null;
		updateButtons();
	}

	/**
	 * Choosing the view that is already open returns to the terminal. Either way the furnace
	 * selection and both list pages are reset, and entering a manager view fetches its first page.
	 */
	private void selectView(View target) {
		view = view == target ? View.TERMINAL : target;
		selectedFurnace = null;
		tagField = null;
		managerPage = 0;
		furnaceListPage = 0;
		if (view != View.TERMINAL) requestManager(0, BlockPos.ZERO, -1, "");
	}

	/**
	 * Always sends the current managerPage, so callers that change pages must set managerPage
	 * before calling. The position is packed with BlockPos.asLong.
	 */
	private void requestManager(int action, BlockPos pos, int index, String text) {
		PacketDistributor.sendToServer(new TerminalManagerPackets.Request(menu.containerId, action, pos.asLong(), index, text, managerPage));
	}

	private void save() { TerminalConfig.SPEC.save(); }
	private TerminalIcon sortIcon() { return switch (sort) { case NAME -> TerminalIcon.SORT_NAME; case COUNT -> TerminalIcon.SORT_COUNT; case MOD -> TerminalIcon.SORT_MOD; }; }
	/**
	 * rebuildWidgets reruns init, which refits the layout to the new size and queries again.
	 */
	void cycleSize() {
		size = size.next();
		TerminalConfig.SIZE.set(size);
		save();
		rebuildWidgets();
	}
	void toggleCrafting() {
		crafting = !crafting;
		TerminalConfig.CRAFTING.set(crafting);
		save();
		rebuildWidgets();
	}

	TerminalLayout geometry() { return layout; }
	boolean managerVisible() { return view != View.TERMINAL; }
	boolean furnaceViewVisible() { return view == View.FURNACE; }
	/**
	 * Counts furnace-upgrade rows across all entries of the current manager page, or zero before
	 * any manager snapshot arrives.
	 */
	int furnaceUpgradeCount() { return menu.managerDisplay == null ? 0 : furnaceRows(menu.managerDisplay).size(); }
	int managerPageIndex() { return menu.managerDisplay == null ? -1 : menu.managerDisplay.page(); }
	boolean hasSelectedFurnace() { return selectedFurnace != null; }
	/**
	 * Uses imageHeight - 39, the same panel height renderManager draws with, so the count matches
	 * the list on screen.
	 */
	int managerFurnaceRowsPerPage() { return furnaceRowsPerPage(imageHeight - 39); }
	/**
	 * The snapshot must answer the latest query and match the current columns, rows and crafting
	 * flag. Right after a resize, for example, the previous snapshot fails the column check until
	 * a new one arrives.
	 */
	boolean ready() { return menu.display != null && menu.display.sequence() == viewSequence && menu.display.columns() == layout.columns() && menu.display.rows() == layout.rows() && menu.display.crafting() == crafting; }
	void setSearch(String value) { search.setValue(value); }
	/**
	 * rebuildWidgets refreshes the sort button's label and icon, and its init sends the new query.
	 */
	void setSort(TerminalView.Sort value) {
		sort = value;
		TerminalConfig.SORT.set(sort);
		save();
		rebuildWidgets();
	}
	/**
	 * Appends a filter token, adding a separating space unless the search is blank, so "wool"
	 * becomes "wool @" and an empty search becomes "@". The cursor then moves to the end.
	 */
	private void addFilter(String token) { search.setValue(lastSearch + (lastSearch.isBlank() ? "" : " ") + token); focusSearch(); search.moveCursorToEnd(false); }
	/**
	 * Sets both the screen's focused child and the box's own focus flag, and records the request
	 * for mouseClicked.
	 */
	private void focusSearch() { setFocused(search); search.setFocused(true); searchFocusRequested = true; }
	private TerminalButton button(int x, int y, int width, int height, Component label, String key, Button.OnPress action) {
		TerminalButton button = new TerminalButton(leftPos + x, topPos + y, width, height, label, action);
		button.setTooltip(Tooltip.create(text(key)));
		button.tooltipKey = key;
		// y is relative to topPos, so only the toolbar row at y 6 lands in this list.
		if (y <= 22) toolbarButtons.add(button);
		return addRenderableWidget(button);
	}
	private TerminalButton iconButton(int x, int y, int width, int height, TerminalIcon icon, String key, Button.OnPress action) {
		TerminalButton button = button(x, y, width, height, text(key), key, action);
		button.icon = icon;
		button.iconOnly = true;
		return button;
	}

	private int page() { return menu.display == null ? 0 : menu.display.page(); }

	/**
	 * Clamps against the page count of the shown snapshot. Without a snapshot the upper bound is
	 * Integer.MAX_VALUE, so only negatives are clamped. With 3 pages, 5 becomes 2. With 0 pages
	 * the range collapses to 0.
	 */
	void requestPage(int value) {
		int max = menu.display == null ? Integer.MAX_VALUE : menu.display.pages();
		requestedPage = Math.clamp(value, 0, Math.max(0, max - 1));
		// A new sequence per query makes every older snapshot fail ready() until the reply to this
		// query arrives.
		viewSequence = menu.nextClientSequence();
		lastQueryTick = ticks;
		send(TerminalAction.QUERY, -1, requestedPage, viewSequence);
	}

	/**
	 * Dropped unless ready, so an index always refers to entries of the snapshot the player sees.
	 * It reuses the current sequence instead of starting a new query.
	 */
	void sendAction(int action, int index) { if (ready()) send(action, index, page(), viewSequence); }

	private void send(int action, int index, int targetPage, int targetSequence) {
		// Sends the snapshot revision, or 0 without one, together with the full view state on
		// every request.
		PacketDistributor.sendToServer(new TerminalPackets.Request(menu.containerId, action, menu.display == null ? 0 : menu.display.revision(), index, lastSearch, sort.ordinal(), reverse, targetPage, layout.columns(), layout.rows(), crafting, targetSequence));
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		ticks++;
		// Follows the page the ready snapshot shows, which the server pulls back when the result
		// shrinks.
		if (ready()) requestedPage = page();
		// The pre-decrement fires the query exactly once, on the tick the countdown goes from 1 to
		// 0.
		if (debounce > 0 && --debounce == 0) requestPage(0);
		// If no matching snapshot arrives within 30 ticks of the last query, the same page is
		// asked for again under a new sequence. requestPage resets lastQueryTick, so the retry
		// repeats roughly every 31 ticks until ready.
		if (!ready() && ticks - lastQueryTick > 30) requestPage(requestedPage);
		updateButtons();
		// While a manager view is open its data is refreshed every 40 ticks.
		if (view != View.TERMINAL && ticks % 40 == 0) requestManager(0, BlockPos.ZERO, -1, "");
	}

	/**
	 * Called from every tick and every frame. The null check covers calls before the first init.
	 */
	private void updateButtons() {
		if (previous == null) return;
		boolean ready = ready();
		previous.active = ready && page() > 0;
		// ready is checked first, so menu.display is never null when pages() is read here.
		next.active = ready && page() + 1 < menu.display.pages();
		clearSearch.active = !lastSearch.isEmpty();
		clearSearch.visible = !lastSearch.isEmpty();
		// Both paging arrows are hidden when there is at most one page, or no snapshot yet.
		previous.visible = next.visible = menu.display != null && menu.display.pages() > 1;
		if (cursor != null) cursor.active = ready && !menu.getCarried().isEmpty();
		if (held != null) held.active = ready && !inventory.getSelected().isEmpty();
		boolean hasItems = false;
		// Scans player inventory indices 0 through PLAYER_END - 1 and stops at the first non-empty
		// stack.
		for (int i = 0; i < TerminalMenu.PLAYER_END; i++) if (!inventory.getItem(i).isEmpty()) { hasItems = true; break; }
		if (all != null) all.active = ready && hasItems;
		if (clearCraft != null) {
			clearCraft.active = ready && hasIngredients();
			refill.active = ready;
		}
	}

	/**
	 * Menu slots from CRAFT_START up to but excluding RESULT_SLOT are the crafting grid inputs.
	 * The result slot itself is not counted.
	 */
	private boolean hasIngredients() {
		for (int i = TerminalMenu.CRAFT_START; i < TerminalMenu.RESULT_SLOT; i++) if (menu.slots.get(i).hasItem()) return true;
		return false;
	}

	private void panel(GuiGraphics g, int x, int y, int width, int height) {
		g.fill(x, y, x + width, y + height, 0xffc6c6c6);
	}

	/**
	 * Layered fills give a dark outer border, a brown rim and a grey body, plus a one-pixel
	 * divider under the toolbar at y 25.
	 */
	private void frame(GuiGraphics g) {
		g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xff3c3025);
		g.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xff927047);
		g.fill(leftPos + 3, topPos + 3, leftPos + imageWidth - 3, topPos + imageHeight - 3, 0xffc6c6c6);
		g.fill(leftPos + 8, topPos + 25, leftPos + imageWidth - 8, topPos + 26, 0xffacacac);
	}

	@Override
	protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
		frame(g);
		int left = leftPos, top = topPos, x = layout.sidebarX(), gridWidth = layout.gridWidth();
		panel(g, left + 9, top + 29, gridWidth + 6, 18);
		panel(g, left + 9, top + 50, gridWidth + 6, layout.gridHeight() + 6);
		panel(g, left + 9, top + layout.inventoryPanelY(), gridWidth + 6, 91);
		panel(g, left + x, top + 50, 111, 58);
		panel(g, left + x, top + 112, 111, imageHeight - 119);
		g.fill(left + 9, top + 29, left + gridWidth + 15, top + 47, 0xffeeeeee);
		g.fill(left + 9, top + 29, left + gridWidth + 15, top + 30, 0xff747474);
		g.fill(left + 9, top + 29, left + 10, top + 47, 0xff747474);
		g.fill(left + 9, top + 46, left + gridWidth + 15, top + 47, 0xffffffff);
		g.fill(left + x - 3, top + 50, left + x - 2, top + imageHeight - 8, 0xffa8a8a8);
		g.fill(left + x + 5, top + 110, left + imageWidth - 12, top + 111, 0xffababab);

		// Draws empty backgrounds for every grid cell in row-major order. With 9 columns, cell 10
		// sits at column 1, row 1, each 18 px apart.
		for (int i = 0; i < layout.pageSize(); i++) slot(g, left + layout.gridX() + (i % layout.columns()) * 18, top + layout.gridY() + (i / layout.columns()) * 18, false);
		for (Slot slot : menu.slots) {
			// Slots from CRAFT_START on, meaning the crafting grid and result, are drawn only in
			// crafting mode and only while active. Earlier slots are always drawn.
			if (slot.index >= TerminalMenu.CRAFT_START && (!crafting || !slot.isActive())) continue;
			slot(g, left + slot.x, top + slot.y, slot.index == TerminalMenu.RESULT_SLOT);
		}

		TerminalPackets.Snapshot data = menu.display;
		g.drawString(font, text("network_short"), left + x + 7, top + 57, 0xff61506d, false);
		// Shows "..." in amber while the snapshot is stale or pending, and the online label in
		// green once it matches.
		g.drawString(font, ready() ? text("online_short") : Component.literal("..."), left + x + 65, top + 57, ready() ? 0xff477d36 : 0xff977142, false);
		if (data != null) {
			g.drawString(font, text("inventory_count").append(" " + data.inventories()), left + x + 7, top + 70, 0xff404040, false);
			g.drawString(font, TerminalView.compact(data.total()) + " " + text("items").getString(), left + x + 7, top + 82, 0xff404040, false);
			if (data.pages() > 1) {
				// Pages are 0-based internally, so page 0 of 4 is drawn as "1 / 4", centred under
				// the sidebar.
				String page = (data.page() + 1) + " / " + data.pages();
				g.drawString(font, page, left + x + 55 - font.width(page) / 2, top + 95, 0xff404040, false);
			}
			String total = Component.translatable("gui.lanlalia.results_count", data.matches()).getString();
			g.drawString(font, total, left + layout.gridX() + gridWidth - font.width(total), top + inventoryLabelY, 0xff686868, false);
			// Caps drawing at the page size, so a snapshot with more entries than cells never
			// draws outside the grid.
			int visibleEntries = Math.min(data.entries().size(), layout.pageSize());
			for (int index = 0; index < visibleEntries; index++) {
				TerminalPackets.Display entry = data.entries().get(index);
				int slotX = left + layout.gridX() + (index % layout.columns()) * 18;
				int slotY = top + layout.gridY() + (index / layout.columns()) * 18;
				// The hover highlight only appears when ready, matching the clicks that are
				// accepted.
				if (index == cell(mouseX, mouseY) && ready()) g.fill(slotX, slotY, slotX + 16, slotY + 16, 0x557f429b);
				g.renderItem(entry.stack(), slotX, slotY);
				String count = TerminalView.compact(entry.count());
				g.pose().pushPose();
				// Counts are drawn at z 200 above the item and scaled to 0.65. Translating to x +
				// 17 and drawing at minus the text width right-aligns them to the slot edge.
				g.pose().translate(slotX + 17, slotY + 11, 200);
				g.pose().scale(0.65f, 0.65f, 1f);
				g.drawString(font, count, -font.width(count), 0, 0xffffffff, true);
				g.pose().popPose();
			}
			// The "empty" message waits for a matching snapshot, so a pending query does not
			// briefly claim there are no results.
			if (data.entries().isEmpty() && ready()) g.drawCenteredString(font, text("empty"), left + layout.gridX() + gridWidth / 2, top + layout.gridY() + layout.gridHeight() / 2 - 4, 0xff404040);
		} else {
			g.drawCenteredString(font, text("loading"), left + layout.gridX() + gridWidth / 2, top + layout.gridY() + 18, 0xff404040);
		}
		drawScrollbar(g);

		g.drawString(font, text(crafting ? "crafting" : "actions"), left + x + 7, top + 119, 0xff61506d, false);
		if (crafting) {
			TerminalIcon.NEXT.draw(g, left + x + 64, top + 148, 16, true);
			List<FormattedCharSequence> lines = font.split(text("craft_note_short"), 95);
			// The crafting note is drawn only if all its wrapped lines fit from y 230 to 10 px
			// above the bottom. Three lines at a line height of 9 need an imageHeight of at least
			// 267.
			if (230 + lines.size() * font.lineHeight <= imageHeight - 10) {
				int tipY = top + 230;
				for (FormattedCharSequence line : lines) {
					g.drawString(font, line, left + x + 8, tipY, 0xff686868, false);
					tipY += font.lineHeight;
				}
			}
		} else if (imageHeight >= 276) {
			g.drawString(font, text("filters"), left + x + 7, top + 210, 0xff61506d, false);
		}
	}

	/**
	 * The thumb height is the grid height divided by the page count, at least 10 px, and it moves
	 * linearly over the remaining travel. With height 108 and 4 pages the thumb is 27 px, and page
	 * 2 sits at 81 × 2 / 3 = 54.
	 */
	private void drawScrollbar(GuiGraphics g) {
		int track = leftPos + layout.gridX() + layout.gridWidth() + 4;
		int top = topPos + layout.gridY();
		int height = layout.gridHeight();
		if (menu.display == null || menu.display.pages() < 2) return;
		g.fill(track, top, track + 3, top + height, 0xff898989);
		int pages = menu.display == null ? 1 : menu.display.pages();
		int thumb = Math.max(10, height / Math.max(1, pages));
		int offset = pages <= 1 ? 0 : (height - thumb) * page() / (pages - 1);
		g.fill(track, top + offset, track + 3, top + offset + thumb, 0xffa4afb9);
	}

	private void slot(GuiGraphics g, int left, int top, boolean result) {
		// Copies an 18×18 slot frame from region (7, 173) of a 256×256 texture, one pixel up and
		// left so the 16 px item fits inside it.
		g.blit(ResourceLocation.fromNamespaceAndPath("sophisticatedcore", "textures/gui/storage_background_9.png"), left - 1, top - 1, 7, 173, 18, 18, 256, 256);
		if (result) g.renderOutline(left - 1, top - 1, 18, 18, 0xff9982aa);
	}

	@Override
	protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
		// The title is drawn in two colours. The second word starts at the pixel width of the
		// first part, so the two pieces join seamlessly.
		g.drawString(font, "Sophisticated ", 12, 10, 0xff303030, false);
		g.drawString(font, "Terminal", 12 + font.width("Sophisticated "), 10, 0xff725b7c, false);
		g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xff404040, false);
	}

	/**
	 * Converts screen coordinates to panel-relative ones for layout.cell. Callers treat a negative
	 * result as outside the grid.
	 */
	private int cell(double mouseX, double mouseY) { return layout.cell(mouseX - leftPos, mouseY - topPos); }

	/**
	 * Button states are refreshed every frame before drawing. The help and manager overlays are
	 * drawn at z 500 above items. The help overlay returns early, so nothing underneath gets a
	 * tooltip.
	 */
	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
		updateButtons();
		super.render(g, mouseX, mouseY, partial);
		if (help) { g.pose().pushPose(); g.pose().translate(0, 0, 500); renderHelp(g); g.pose().popPose(); return; }
		if (view != View.TERMINAL) {
			g.pose().pushPose(); g.pose().translate(0, 0, 500); renderManager(g, mouseX, mouseY, partial); g.pose().popPose();
			// The carried stack and toolbar tooltips are drawn at z 600, so they stay above the
			// manager overlay instead of vanishing behind it.
			g.pose().pushPose(); g.pose().translate(0, 0, 600);
			if (!menu.getCarried().isEmpty()) {
				g.renderItem(menu.getCarried(), mouseX - 8, mouseY - 8);
				g.renderItemDecorations(font, menu.getCarried(), mouseX - 8, mouseY - 8);
			}
			for (TerminalButton button : toolbarButtons) if (button.visible && button.isMouseOver(mouseX, mouseY)) g.renderTooltip(font, text(button.tooltipKey), mouseX, mouseY);
			g.pose().popPose();
			return;
		}
		renderTooltip(g, mouseX, mouseY);
		int index = cell(mouseX, mouseY);
		// The cell index can exceed the entry count on a partly filled last page, hence the bounds
		// check.
		if (ready() && index >= 0 && index < menu.display.entries().size()) {
			TerminalPackets.Display entry = menu.display.entries().get(index);
			List<Component> tooltip = new ArrayList<>(getTooltipFromItem(minecraft, entry.stack()));
			// The grid shows compact counts, while the tooltip gives the exact figure with
			// grouping, so 12345 appears as "12,345".
			tooltip.add(Component.translatable("gui.lanlalia.exact_count", String.format(Locale.ROOT, "%,d", entry.count())).withStyle(ChatFormatting.GOLD));
			tooltip.add(text("transfer_hint").withStyle(ChatFormatting.GRAY));
			if (!menu.getCarried().isEmpty()) tooltip.add(text("deposit_hint").withStyle(ChatFormatting.GRAY));
			g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
		}
	}

	/**
	 * Without a selected furnace, lists one row per furnace upgrade across all entries of the
	 * current server page and pages through them locally. With a selection it delegates to the
	 * filter editor.
	 */
	private void renderManager(GuiGraphics g, int mouseX, int mouseY, float partial) {
		int x = leftPos + 10, y = topPos + 29, width = imageWidth - 20, height = imageHeight - 39;
		panel(g, x, y, width, height); g.renderOutline(x, y, width, height, 0xff8a765f);
		g.drawString(font, text("furnace_upgrades"), x + 9, y + 7, 0xff725b7c, false);
		TerminalManagerPackets.Snapshot data = menu.managerDisplay;
		if (data == null) { g.drawString(font, text("loading_upgrades"), x + 10, y + 26, 0xff555555, false); return; }
		if (selectedFurnace != null) { renderFurnaceFilters(g, mouseX, mouseY, x, y, width, height, data, partial); return; }
		List<FurnaceRow> rows = furnaceRows(data);
		// Ceiling division: 7 rows at 3 per page give 3 local pages, and an empty list still
		// counts as 1 page.
		int perPage = furnaceRowsPerPage(height), localPages = Math.max(1, (rows.size() + perPage - 1) / perPage);
		// Clamped every frame, because a refreshed snapshot may hold fewer rows than before.
		furnaceListPage = Math.clamp(furnaceListPage, 0, localPages - 1);
		int start = Math.min(furnaceListPage * perPage, Math.max(0, rows.size() - 1));
		for (int row = start; row < Math.min(rows.size(), start + perPage); row++) {
			FurnaceRow furnace = rows.get(row); TerminalManagerPackets.Entry entry = furnace.entry();
			// Rows are 29 px apart, the same pitch that furnaceRowsPerPage and the row lookup in
			// mouseClicked use.
			int rowY = y + 23 + (row - start) * 29;
			g.renderItem(furnace.stack(), x + 11, rowY); g.renderItemDecorations(font, furnace.stack(), x + 11, rowY);
			String name = furnace.stack().getHoverName().getString();
			boolean automatic = isAutoFurnaceUpgrade(furnace.stack());
			// Names are truncated further on auto upgrades to leave room for the edit-filters
			// label.
			g.drawString(font, font.plainSubstrByWidth(name, width - (automatic ? 205 : 143)), x + 31, rowY + 5, 0xff353535, false);
			if (automatic) g.drawString(font, text("edit_filters"), x + width - 159, rowY + 5, 0xff725b7c, false);
			// An index beyond the enabled list is shown as disabled instead of failing.
			boolean enabled = furnace.upgradeIndex() < entry.furnaceEnabled().size() && entry.furnaceEnabled().get(furnace.upgradeIndex());
			g.drawString(font, text(enabled ? "enabled_short" : "disabled_short"), x + width - 98, rowY + 5, enabled ? 0xff477d36 : 0xff777777, false);
			// Each upgrade owns three cooking slots: input, fuel, output
			int invStart = furnace.upgradeIndex() * 3;
			for (int slot = 0; slot < 3; slot++) {
				int slotX = x + width - 75 + slot * 18;
				g.fill(slotX, rowY, slotX + 17, rowY + 17, 0xff605040);
				g.fill(slotX + 2, rowY + 2, slotX + 15, rowY + 15, 0xffa08c73);
				if (invStart + slot < entry.cookingContents().size()) {
					ItemStack stack = entry.cookingContents().get(invStart + slot);
					if (!stack.isEmpty()) { g.renderItem(stack, slotX + 1, rowY + 1); g.renderItemDecorations(font, stack, slotX + 1, rowY + 1); }
				}
				// Hovering slot 0, 1 or 2 names it as input, fuel or output in that order.
				if (mouseX >= slotX && mouseX < slotX + 17 && mouseY >= rowY && mouseY < rowY + 17) {
					String key = slot == 0 ? "remote_input" : slot == 1 ? "remote_fuel" : "remote_output";
					g.renderComponentTooltip(font, List.of(text(key), text("furnace_slot_hint")), mouseX, mouseY);
				}
			}
			// The 30 px strip just left of the slots is the toggle area, using the same bounds
			// mouseClicked checks.
			if (mouseX >= x + width - 108 && mouseX < x + width - 78 && mouseY >= rowY && mouseY < rowY + 17)
				g.renderComponentTooltip(font, List.of(text("furnace_toggle_hint"), Component.literal(entry.name() + " · " + name)), mouseX, mouseY);
			if (automatic && mouseX >= x + 10 && mouseX < x + width - 108 && mouseY >= rowY && mouseY < rowY + 18)
				g.renderComponentTooltip(font, List.of(furnace.stack().getHoverName(), text("edit_filters_hint")), mouseX, mouseY);
		}
		if (rows.isEmpty()) g.drawString(font, text("no_furnace_upgrades"), x + 10, y + 29, 0xff555555, false);
		// Shows both the server page and the local page, for example "1 / 2 · 3/4".
		String pageText = (data.page() + 1) + " / " + data.pages() + " · " + (furnaceListPage + 1) + "/" + localPages;
		g.drawString(font, "‹", x + 8, y + height - 13, 0xff303030, false);
		g.drawString(font, pageText, x + width / 2 - font.width(pageText) / 2, y + height - 13, 0xff404040, false);
		g.drawString(font, "›", x + width - 16, y + height - 13, 0xff303030, false);
	}

	/**
	 * Matches by registry-id suffix, so auto upgrades from any namespace qualify.
	 */
	private boolean isAutoFurnaceUpgrade(ItemStack stack) {
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		return id.endsWith(":auto_smelting_upgrade") || id.endsWith(":auto_blasting_upgrade") || id.endsWith(":auto_smoking_upgrade");
	}

	/**
	 * Blank input is ignored. Surrounding spaces and one leading '#' are stripped, so "#a:b" and
	 * "a:b" send the same text. The index packs upgrade and side as upgrade × 2 + side, so upgrade
	 * 1 with fuel gives 3.
	 */
	private void addFilterTag(BlockPos pos) {
		if (tagField == null || tagField.getValue().isBlank()) return;
		String value = tagField.getValue().strip();
		if (value.startsWith("#")) value = value.substring(1);
		requestManager(6, pos, selectedFurnaceUpgrade * 2 + (fuelFilter ? 1 : 0), value);
		tagField.setValue(""); setFocused(null);
	}

	/**
	 * Tag fields are unbordered with a 64-character limit. renderFurnaceFilters draws their frame
	 * itself.
	 */
	private EditBox createTagField(int x, int y, int width, String value) {
		EditBox field = new EditBox(font, x, y, width, 14, text("filter_tag_placeholder"));
		field.setMaxLength(64); field.setBordered(false); field.setTextColor(0xff342b24); field.setTextShadow(false);
		field.setHint(text("filter_tag_placeholder")); field.setValue(value); return field;
	}

	/**
	 * One row per upgrade stack. upgradeIndex is the stack's position in its entry, and it selects
	 * the cooking slots, the enabled flag and the filters for that row.
	 */
	private record FurnaceRow(TerminalManagerPackets.Entry entry, ItemStack stack, int upgradeIndex) {}

	/**
	 * Flattens entries in snapshot order, and each entry's upgrades in their listed order.
	 */
	private List<FurnaceRow> furnaceRows(TerminalManagerPackets.Snapshot data) {
		List<FurnaceRow> rows = new ArrayList<>();
		for (TerminalManagerPackets.Entry entry : data.entries())
			for (int index = 0; index < entry.furnaceUpgrades().size(); index++) rows.add(new FurnaceRow(entry, entry.furnaceUpgrades().get(index), index));
		return rows;
	}

	/**
	 * Allows 45 px for header and footer and 29 px per row, clamped to 1 to 6 rows. A height of
	 * 200 gives 155 / 29 = 5 rows.
	 */
	private int furnaceRowsPerPage(int height) {
		return Math.clamp((height - 45) / 29, 1, 6);
	}

	/**
	 * Looks up the selected entry by position every frame. If that entry or the chosen upgrade is
	 * gone from the snapshot, the selection is cleared and the list returns on the next frame.
	 */
	private void renderFurnaceFilters(GuiGraphics g, int mouseX, int mouseY, int x, int y, int width, int height, TerminalManagerPackets.Snapshot data, float partial) {
		TerminalManagerPackets.Entry entry = data.entries().stream().filter(furnace -> furnace.pos().equals(selectedFurnace)).findFirst().orElse(null);
		if (entry == null || selectedFurnaceUpgrade >= entry.furnaceUpgrades().size()) { selectedFurnace = null; return; }
		ItemStack upgrade = entry.furnaceUpgrades().get(selectedFurnaceUpgrade);
		g.drawString(font, text("back_to_furnace"), x + width - 78, y + 7, 0xff5f4c6e, false);
		g.drawString(font, font.plainSubstrByWidth(entry.name() + " · " + upgrade.getHoverName().getString(), width - 26), x + 10, y + 25, 0xff393939, false);
		String[] modes = { text("input_short").getString(), text("fuel_short").getString() };
		for (int mode = 0; mode < 2; mode++) {
			int buttonX = x + 12 + mode * 61, buttonY = y + 40;
			// Mode 0 is input and mode 1 is fuel, so the purple rim marks whichever mode
			// fuelFilter selects.
			int color = fuelFilter == (mode == 1) ? 0xff806295 : 0xff78664f;
			g.fill(buttonX, buttonY, buttonX + 56, buttonY + 17, color);
			g.fill(buttonX + 2, buttonY + 2, buttonX + 54, buttonY + 15, 0xffd4c0a1);
			g.drawCenteredString(font, modes[mode], buttonX + 28, buttonY + 5, 0xff352b37);
		}
		List<TerminalManagerPackets.Filter> filters = fuelFilter ? entry.fuelFilters() : entry.inputFilters();
		// Filters are indexed by upgrade index. A missing one shows the message that only auto
		// furnaces have filters.
		TerminalManagerPackets.Filter filter = selectedFurnaceUpgrade < filters.size() ? filters.get(selectedFurnaceUpgrade) : null;
		if (filter == null) {
			g.drawString(font, text("auto_furnace_only"), x + 12, y + 63, 0xff555555, false);
			return;
		}
		String itemLabel = font.plainSubstrByWidth(text("filter_items").getString(), width - 24);
		g.drawString(font, itemLabel, x + 12, y + 62, 0xff5f4c6e, false);
		int slotY = y + 75;
		// Nine filter slots 20 px apart span x + 12 to x + 192, the same range mouseClicked maps
		// to slots.
		for (int slot = 0; slot < 9; slot++) {
			int slotX = x + 12 + slot * 20;
			g.fill(slotX, slotY, slotX + 18, slotY + 18, 0xff65513d);
			g.fill(slotX + 2, slotY + 2, slotX + 16, slotY + 16, 0xffaa967c);
			if (slot < filter.items().size()) {
				ItemStack stack = filter.items().get(slot);
				if (!stack.isEmpty()) {
					g.renderItem(stack, slotX + 1, slotY + 1); g.renderItemDecorations(font, stack, slotX + 1, slotY + 1);
					if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18)
						g.renderComponentTooltip(font, getTooltipFromItem(minecraft, stack), mouseX, mouseY);
				}
			}
		}
		g.drawString(font, text("filter_tags"), x + 12, y + 100, 0xff5f4c6e, false);
		int addY = y + height - 37;
		int tagY = y + 113;
		// Tag rows fill the space between tagY and the add button at 12 px each, at most 5. With
		// height 200 that space is 50 px, and (50 - 3) / 12 gives 3 rows.
		int visibleTags = Math.max(0, Math.min(5, (addY - tagY - 3) / 12));
		// Ceiling division with at least one tag per page, so no division by zero occurs when no
		// row fits.
		int tagPages = Math.max(1, (filter.tags().size() + Math.max(1, visibleTags) - 1) / Math.max(1, visibleTags));
		filterTagPage = Math.clamp(filterTagPage, 0, tagPages - 1);
		int firstTag = filterTagPage * Math.max(1, visibleTags);
		for (int row = 0; row < visibleTags && firstTag + row < filter.tags().size(); row++) {
			ResourceLocation tag = filter.tags().get(firstTag + row);
			int rowY = tagY + row * 12;
			g.fill(x + 10, rowY - 1, x + width - 10, rowY + 10, 0xffd8d8d8);
			g.drawString(font, "#" + font.plainSubstrByWidth(tag.toString(), width - 55), x + 14, rowY, 0xff3f3f3f, false);
			g.drawString(font, "×", x + width - 23, rowY, 0xff8b3c3c, false);
			// Hovering a row shows the remove hint. The click itself is handled in mouseClicked
			// with the same bounds.
			if (mouseX >= x + 10 && mouseX < x + width - 10 && mouseY >= rowY - 1 && mouseY < rowY + 11)
				g.renderTooltip(font, text("remove_tag_hint"), mouseX, mouseY);
		}
		if (filter.tags().isEmpty()) g.drawString(font, text("no_filter_tags"), x + 12, tagY, 0xff777777, false);
		if (tagPages > 1) {
			String pageText = (filterTagPage + 1) + "/" + tagPages;
			g.drawString(font, "‹", x + 12, y + height - 20, 0xff303030, false);
			g.drawString(font, pageText, x + 25, y + height - 20, 0xff555555, false);
			g.drawString(font, "›", x + 52, y + height - 20, 0xff303030, false);
		}
		if (tagField != null) {
			// The field is unbordered, so its frame and light background are filled here first.
			g.fill(tagField.getX() - 2, tagField.getY() - 2, tagField.getX() + tagField.getWidth() + 2, tagField.getY() + tagField.getHeight() + 2, 0xff65513d);
			g.fill(tagField.getX(), tagField.getY(), tagField.getX() + tagField.getWidth(), tagField.getY() + tagField.getHeight(), 0xffeeeeee);
			// Drawn inside the z 500 manager pass, so the field shows above the overlay panel
			// rather than beneath it.
			tagField.render(g, mouseX, mouseY, partial);
		}
		int addX = x + width - 62;
		g.fill(addX, addY, x + width - 10, addY + 17, 0xff725b7c);
		g.fill(addX + 2, addY + 2, x + width - 12, addY + 15, 0xffd4c0a1);
		g.drawCenteredString(font, text("add_tag"), addX + 25, addY + 5, 0xff352b37);
		g.drawString(font, text("filter_item_hint"), x + 12, y + height - 19, 0xff777777, false);
		g.drawString(font, text("escape_back"), x + width - 64, y + height - 19, 0xff5f4c6e, false);
	}

	/**
	 * Dims the whole screen, then draws a 210 px tall panel at most 300 px wide, holding the six
	 * help paragraphs wrapped at 10 px per line with 4 px between paragraphs.
	 */
	private void renderHelp(GuiGraphics g) {
		g.fill(0, 0, width, height, 0x99000000);
		int helpWidth = Math.min(imageWidth - 12, 300), x = (width - helpWidth) / 2, y = (height - 210) / 2;
		panel(g, x, y, helpWidth, 210);
		g.renderOutline(x, y, helpWidth, 210, 0xff666666);
		g.drawString(font, text("help_title"), x + 10, y + 10, 0xff61506d, false);
		int lineY = y + 27;
		for (int index = 1; index <= 6; index++) {
			for (FormattedCharSequence line : font.split(text("help_" + index), helpWidth - 20)) {
				g.drawString(font, line, x + 10, lineY, 0xff404040, false);
				lineY += 10;
			}
			lineY += 4;
		}
		MutableComponent close = text("help_close");
		g.drawString(font, close, x + (helpWidth - font.width(close)) / 2, y + 195, 0xff686868, false);
	}

	/**
	 * A right click withdraws one item. A left click deposits the carried stack if there is one,
	 * and otherwise withdraws a stack, or with Shift withdraws to the inventory. Cells past the
	 * entry count do nothing.
	 */
	void clickNetworkCell(int index, int button, boolean shift) {
		if (!ready()) return;
		if (button == 1) {
			if (index < menu.display.entries().size()) sendAction(TerminalAction.WITHDRAW_ONE, index);
			return;
		}
		if (!menu.getCarried().isEmpty()) sendAction(TerminalAction.DEPOSIT_CURSOR, -1);
		else if (index < menu.display.entries().size()) sendAction(shift ? TerminalAction.WITHDRAW_TO_INVENTORY : TerminalAction.WITHDRAW_STACK, index);
	}

	/**
	 * Clicks are handled in priority order: the help overlay, the furnace manager, the search box,
	 * the scrollbar, grid cells, then the superclass for slots and buttons.
	 */
	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		searchFocusRequested = false;
		// Any click while help is open only closes it.
		if (help) { help = false; return true; }
		if (view == View.FURNACE && button == 0) {
			// The toolbar row still reaches the widgets, so the toolbar keeps working over the
			// manager.
			if (mouseY >= topPos + 6 && mouseY < topPos + 22) return super.mouseClicked(mouseX, mouseY, button);
			TerminalManagerPackets.Snapshot data = menu.managerDisplay;
			if (data != null) {
				int x = leftPos + 10, y = topPos + 29, width = imageWidth - 20, height = imageHeight - 39;
				if (selectedFurnace != null) {
					if (tagField != null && tagField.isMouseOver(mouseX, mouseY)) { tagField.mouseClicked(mouseX, mouseY, button); setFocused(tagField); return true; }
					// The region right of x + width - 82 near the top is the back label. Clicking
					// it returns to the upgrade list.
					if (mouseY >= y + 5 && mouseY < y + 20 && mouseX > x + width - 82) { selectedFurnace = null; tagField = null; setFocused(null); return true; }
					TerminalManagerPackets.Entry selected = data.entries().stream().filter(furnace -> furnace.pos().equals(selectedFurnace)).findFirst().orElse(null);
					if (selected == null) return true;
					// Two 56 px mode buttons start at x + 12 and x + 73. Clicks from x + 73 on
					// select fuel, and everything left of that selects input.
					if (mouseY >= y + 40 && mouseY < y + 57 && mouseX >= x + 12 && mouseX < x + 136) { fuelFilter = mouseX >= x + 73; filterTagPage = 0; return true; }
					List<TerminalManagerPackets.Filter> filters = fuelFilter ? selected.fuelFilters() : selected.inputFilters();
					TerminalManagerPackets.Filter filter = selectedFurnaceUpgrade < filters.size() ? filters.get(selectedFurnaceUpgrade) : null;
					if (filter != null && mouseY >= y + 75 && mouseY < y + 93 && mouseX >= x + 12 && mouseX < x + 192) {
						// Clicking at x + 55, for example, gives 43 / 20 = slot 2.
						int slot = (int) (mouseX - (x + 12)) / 20;
						// Index packs upgrade, side (input/fuel) and filter slot
						requestManager(5, selected.pos(), selectedFurnaceUpgrade * 32 + (fuelFilter ? 16 : 0) + slot, "");
						return true;
					}
					int addY = y + height - 37, tagY = y + 113;
					int visibleTags = Math.max(0, Math.min(5, (addY - tagY - 3) / 12));
					int perPage = Math.max(1, visibleTags);
					int tagCount = filter == null ? 0 : filter.tags().size(), tagPageCount = Math.max(1, (tagCount + perPage - 1) / perPage);
					// The tag paging arrows sit at the bottom left. Clicks left of x + 25 go back
					// a page, clicks up to x + 60 go forward, and the rest of the strip does
					// nothing.
					if (mouseY >= y + height - 25 && mouseY < y + height - 8 && mouseX >= x + 8 && mouseX < x + 70 && tagPageCount > 1) {
						if (mouseX < x + 25) filterTagPage = Math.max(0, filterTagPage - 1);
						else if (mouseX < x + 60) filterTagPage = Math.min(tagPageCount - 1, filterTagPage + 1);
						return true;
					}
					if (filter != null && mouseX >= x + 10 && mouseX < x + width - 10 && mouseY >= tagY && mouseY < addY) {
						// Rows are 12 px tall, so a click 30 px below tagY is row 2. Adding the
						// page offset gives the index into the tag list.
						int row = (int) (mouseY - tagY) / 12;
						int tagIndex = filterTagPage * perPage + row;
						if (row < visibleTags && tagIndex < filter.tags().size()) {
							// Removes by sending the tag id string, with the same upgrade × 2 +
							// side index that addFilterTag uses.
							requestManager(7, selected.pos(), selectedFurnaceUpgrade * 2 + (fuelFilter ? 1 : 0), filter.tags().get(tagIndex).toString());
							return true;
						}
					}
					if (mouseX >= x + width - 64 && mouseX < x + width - 8 && mouseY >= addY && mouseY < addY + 18) { addFilterTag(selected.pos()); return true; }
					// Every other click inside the editor is consumed.
					return true;
				}
				List<FurnaceRow> rows = furnaceRows(data);
				int perPage = furnaceRowsPerPage(height), localPages = Math.max(1, (rows.size() + perPage - 1) / perPage);
				// The bottom 20 px is the paging bar. Local pages change first. At either end the
				// click moves to the neighbouring server page, resets the local page and
				// refetches.
				if (mouseY >= y + height - 20) {
					if (mouseX < x + 30) { if (furnaceListPage > 0) furnaceListPage--; else if (data.page() > 0) { managerPage = data.page() - 1; furnaceListPage = 0; requestManager(0, BlockPos.ZERO, -1, ""); } }
					else if (mouseX > x + width - 30) { if (furnaceListPage + 1 < localPages) furnaceListPage++; else if (data.page() + 1 < data.pages()) { managerPage = data.page() + 1; furnaceListPage = 0; requestManager(0, BlockPos.ZERO, -1, ""); } }
					return true;
				}
				// Rows use the 29 px pitch plus the local page offset, giving indices into the
				// flattened row list.
				int row = (int) ((mouseY - (y + 23)) / 29.0) + furnaceListPage * perPage;
				if (row >= 0 && row < rows.size()) {
					FurnaceRow target = rows.get(row);
					if (mouseX >= x + width - 77 && mouseX < x + width - 19) {
						// The 58 px hit area maps to slots at an 18 px pitch, clamped to 0 to 2.
						int slot = Math.clamp((int) (mouseX - (x + width - 75)) / 18, 0, 2);
						int furnaceInvIndex = target.upgradeIndex() * 3 + slot;
						// Whether a stack is carried chooses between two action codes, and the
						// index addresses the upgrade's own cooking slot.
						requestManager(menu.getCarried().isEmpty() ? 4 : 3, target.entry().pos(), furnaceInvIndex, ""); return true;
					}
					if (mouseX >= x + width - 108 && mouseX < x + width - 78) { requestManager(2, target.entry().pos(), target.upgradeIndex(), ""); return true; }
					// Clicking the name area of an auto upgrade opens its filter editor, starting
					// on the input side with a fresh tag field.
					if (mouseX < x + width - 108 && isAutoFurnaceUpgrade(target.stack())) {
						selectedFurnace = target.entry().pos(); selectedFurnaceUpgrade = target.upgradeIndex(); fuelFilter = false; filterTagPage = 0;
						tagField = createTagField(leftPos + 20, topPos + imageHeight - 47, Math.max(72, imageWidth - 112), "");
						addRenderableWidget(tagField); return true;
					}
				}
			}
			// Every left click in the furnace view is consumed. Other buttons reach the next line,
			// which consumes them as well.
			return true;
		}
		if (view != View.TERMINAL) return true;
		// A right click on the search box clears it and keeps focus there.
		if (button == 1 && search.isMouseOver(mouseX, mouseY)) { search.setValue(""); focusSearch(); return true; }
		if (button == 0 && onScrollbar(mouseX, mouseY)) { scrolling = true; dragScrollbar(mouseY); return true; }
		int index = cell(mouseX, mouseY);
		// Grid clicks drop search focus and bypass the superclass entirely, because the grid cells
		// are not menu slots.
		if (index >= 0 && (button == 0 || button == 1)) { search.setFocused(false); setFocused(null); clickNetworkCell(index, button, hasShiftDown()); return true; }
		// In crafting mode, clicks on the lower sidebar are swallowed until the snapshot matches.
		if (crafting && !ready() && mouseX >= leftPos + layout.sidebarX() && mouseY >= topPos + 112) return true;
		boolean clicked = super.mouseClicked(mouseX, mouseY, button);
		// Applies focus again if a widget asked for it during the superclass handling, then clears
		// the flag.
		if (searchFocusRequested) { setFocused(search); search.setFocused(true); searchFocusRequested = false; }
		return clicked;
	}

	/**
	 * The scrollbar hit strip runs from 2 px right of the grid to 1 px left of the sidebar, over
	 * the full grid height.
	 */
	private boolean onScrollbar(double mouseX, double mouseY) {
		return mouseX >= leftPos + layout.gridX() + layout.gridWidth() + 2 && mouseX < leftPos + layout.sidebarX() - 1 && mouseY >= topPos + layout.gridY() && mouseY < topPos + layout.gridY() + layout.gridHeight();
	}

	/**
	 * Centres the thumb on the cursor and maps the 0 to 1 position to a page. With height 108 and
	 * 4 pages the thumb is 27 px. A cursor 67.5 px down gives (67.5 - 13.5) / 81 = 0.667, which
	 * rounds to page 2. A query is sent only when the target page changes.
	 */
	private void dragScrollbar(double mouseY) {
		if (menu.display == null || menu.display.pages() < 2) return;
		int height = layout.gridHeight(), thumb = Math.max(10, height / menu.display.pages());
		double relative = Math.clamp((mouseY - topPos - layout.gridY() - thumb / 2.0) / (height - thumb), 0.0, 1.0);
		int target = (int) Math.round(relative * (menu.display.pages() - 1));
		if (target != requestedPage) requestPage(target);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (help) return true;
		if (scrolling) { dragScrollbar(mouseY); return true; }
		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// A release only ends a scrollbar drag. Any other release goes to the superclass.
		if (scrolling) { scrolling = false; return true; }
		return super.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
		if (help) return true;
		// Only wheel movement over the grid or scrollbar pages: up goes back, down goes forward.
		// requestPage clamps the result.
		if (deltaY != 0 && (cell(mouseX, mouseY) >= 0 || onScrollbar(mouseX, mouseY))) {
			requestPage(page() + (deltaY > 0 ? -1 : 1));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
	}

	@Override
	public boolean keyPressed(int key, int scan, int modifiers) {
		// All keys are consumed while help is open, and Escape closes it.
		if (help) { if (key == GLFW.GLFW_KEY_ESCAPE) help = false; return true; }
		// Every key is consumed in manager views. Escape steps back from the editor to the list,
		// then to the terminal, without closing the screen.
		if (view != View.TERMINAL) {
			if (selectedFurnace != null && tagField != null && tagField.isFocused()) {
				if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { addFilterTag(selectedFurnace); return true; }
				if (key == GLFW.GLFW_KEY_ESCAPE) { tagField.setFocused(false); setFocused(null); return true; }
				return tagField.keyPressed(key, scan, modifiers);
			}
			if (key == GLFW.GLFW_KEY_ESCAPE) {
				if (selectedFurnace != null) { selectedFurnace = null; tagField = null; }
				else view = View.TERMINAL;
				return true;
			}
			return true;
		}
		// Ctrl+F is detected from both the live modifier state and the event's modifier bits.
		if ((hasControlDown() || (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) && key == GLFW.GLFW_KEY_F) { focusSearch(); return true; }
		// Page keys only page when the search box is unfocused. Otherwise they go to the box.
		if (!search.isFocused() && (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN)) {
			requestPage(page() + (key == GLFW.GLFW_KEY_PAGE_UP ? -1 : 1));
			return true;
		}
		// Every key except Escape goes to the focused search box, so letters are typed instead of
		// reaching the container screen's own key handling.
		if (search.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) return search.keyPressed(key, scan, modifiers);
		return super.keyPressed(key, scan, modifiers);
	}

	/**
	 * Typed characters are swallowed while help is open.
	 */
	@Override public boolean charTyped(char ch, int modifiers) { return help || super.charTyped(ch, modifiers); }

	/**
	 * Draws its own frame: a darker fill when disabled, a blue tint on hover, and a purple tint
	 * with bottom stripe for accent. quiet skips the frame unless hovered, and iconOnly centres a
	 * 16 px icon and drops the label.
	 */
	private final class TerminalButton extends Button {
		boolean accent, iconOnly, quiet;
		TerminalIcon icon;
		ItemStack itemIcon = ItemStack.EMPTY;
		String tooltipKey;
		TerminalButton(int x, int y, int width, int height, Component label, OnPress action) { super(x, y, width, height, label, action, DEFAULT_NARRATION); }
		@Override
		protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
			int x = getX(), y = getY(); boolean hover = active && isHoveredOrFocused();
			if (!quiet || hover) {
				g.fill(x, y, x + width, y + height, 0xff555555);
				// Fill colour priority is disabled first, then hover, then accent, then the
				// default grey.
				g.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xffb5b5b5 : hover ? 0xffbbc2cb : accent ? 0xffb4a8bf : 0xffa5a5a5);
				g.fill(x + 1, y + 1, x + width - 1, y + 2, !active ? 0xffcccccc : 0xffe5e5e5);
				g.fill(x + 1, y + 2, x + 2, y + height - 1, !active ? 0xffcccccc : 0xffd5d5d5);
				if (accent) g.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0xff85669b);
			}
			if (icon != null) icon.draw(g, iconOnly ? x + (width - 16) / 2 : x + 2, y + (height - 16) / 2, 16, active);
			// The item icon is centred horizontally and drawn from the top edge, which fills the
			// 16 px tall furnace button.
			if (!itemIcon.isEmpty()) g.renderItem(itemIcon, x + (width - 16) / 2, y);
			if (!iconOnly) {
				// The label starts 20 px in when an icon is present, otherwise 3 px in. It is
				// truncated to the remaining width and centred within it.
				int textLeft = icon == null ? x + 3 : x + 20;
				int textWidth = x + width - 3 - textLeft;
				String label = font.plainSubstrByWidth(getMessage().getString(), textWidth);
				g.drawString(font, label, textLeft + (textWidth - font.width(label)) / 2, y + (height - 8) / 2, active ? 0xff303030 : 0xff777777, false);
			}
		}
	}
}
