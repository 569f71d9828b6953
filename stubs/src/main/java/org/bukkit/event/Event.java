// Stand-in for Paper's org.bukkit.event.Event: the base of every event, the plug-in's own ones included.
package org.bukkit.event;

public abstract class Event {

    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    /** Whether the event is fired off the main thread. */
    public final boolean isAsynchronous() {
        return async;
    }

    public abstract HandlerList getHandlers();
}
