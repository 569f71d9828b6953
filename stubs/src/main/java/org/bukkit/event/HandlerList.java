// Stand-in for Paper's org.bukkit.event.HandlerList: each event class keeps one; the stand-in server
// dispatches by the event's class, so the list carries no handlers itself.
package org.bukkit.event;

public class HandlerList {

    public HandlerList() {
    }
}
