/*
 * Lets JEI move crafting recipes into the terminal. It registers a recipe transfer handler for the
 * mod's menu type, pointing JEI at the crafting grid slots and the inventory slots.
 */
package dev.lanlalia.neoforge.client.compat;

import dev.lanlalia.neoforge.LanlaLia;
import dev.lanlalia.neoforge.TerminalMenu;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public final class TerminalJeiPlugin implements IModPlugin {
	private static final ResourceLocation UID = LanlaLia.id("jei_plugin");

	@Override
	public ResourceLocation getPluginUid() {
		return UID;
	}

	@Override
	public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
		// Nine recipe slots start at CRAFT_START. The inventory JEI may pull from is slots 0 up
		// to, but not including, PLAYER_END.
		registration.addRecipeTransferHandler(TerminalMenu.class, LanlaLia.MENU.get(), RecipeTypes.CRAFTING,
				TerminalMenu.CRAFT_START, 9, 0,
				TerminalMenu.PLAYER_END);
	}
}
