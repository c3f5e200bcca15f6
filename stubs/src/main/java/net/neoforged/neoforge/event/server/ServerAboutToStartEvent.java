// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerAboutToStartEvent.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Posted before the server loads its world. */
public class ServerAboutToStartEvent extends Event {
}
