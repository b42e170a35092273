// Stand-in for NeoForge: posted on each mod bus so mods register their payloads; starts a fresh registration.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public RegisterPayloadHandlersEvent() {
        PayloadRegistrar.TO_SERVER.clear();
        PayloadRegistrar.TO_CLIENT.clear();
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
