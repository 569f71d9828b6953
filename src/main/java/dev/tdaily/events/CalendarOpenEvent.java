/*
 * A cancellable Bukkit event carrying the player whose calendar is about to open. Listeners find
 * it through one static HandlerList, and the cancelled flag is what they set to veto the opening.
 */
package dev.tdaily.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before the calendar opens. Cancelling it keeps the calendar closed.
 */
public final class CalendarOpenEvent extends Event implements Cancellable {

    /**
     * Bukkit looks up handlers through the static getHandlerList, so it and getHandlers must
     * return this same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    /**
     * Starts false, so the calendar opens unless a listener sets it.
     */
    private boolean cancelled;

    public CalendarOpenEvent(@NotNull Player player) {
        this.player = player;
    }

    @NotNull public Player getPlayer() { return player; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    @NotNull
    public HandlerList getHandlers() { return HANDLERS; }

    @NotNull
    public static HandlerList getHandlerList() { return HANDLERS; }
}
