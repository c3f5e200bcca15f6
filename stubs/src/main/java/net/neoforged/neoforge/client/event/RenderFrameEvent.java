// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderFrameEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {

    /** Posted after each rendered frame. */
    public static class Post extends RenderFrameEvent {
    }
}
