// Stand-in for the mod loader: marks events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
