// Stand-in for NeoForge: the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.*;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
