// Stand-in for the voice chat mod's de.maxhenkel.voicechat.api.events.EventRegistration.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {

    <T> void registerEvent(Class<T> type, Consumer<T> listener);
}
