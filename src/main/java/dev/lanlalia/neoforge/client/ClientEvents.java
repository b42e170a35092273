/*
 * On the client only, binds the mod's menu type to TerminalScreen so that opening a terminal menu
 * shows that screen.
 */
package dev.lanlalia.neoforge.client;

import dev.lanlalia.neoforge.LanlaLia;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = LanlaLia.ID, value = Dist.CLIENT)
public final class ClientEvents {
	@SubscribeEvent
	public static void screens(RegisterMenuScreensEvent event) {
		event.register(LanlaLia.MENU.get(), (menu, inventory, title) -> new TerminalScreen(menu, inventory, title));
	}
}
