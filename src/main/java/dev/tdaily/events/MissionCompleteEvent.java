/*
 * A cancellable Bukkit event pairing a player with the Mission whose goal they just reached. Both
 * references are fixed at construction; listeners can read them and set only the cancelled flag,
 * and handlers are found through one static HandlerList shared by every instance.
 */
package dev.tdaily.events;

import dev.tdaily.model.Mission;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a player reaches a mission's goal. Cancelling it withholds the reward, title and
 * sound; the mission stays completed.
 */
public final class MissionCompleteEvent extends Event implements Cancellable {

    /**
     * Bukkit looks up handlers through the static getHandlerList, so getHandlers must return this
     * same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Mission mission;
    /**
     * Starts false, so the reward, title and sound go ahead unless a listener sets it.
     */
    private boolean cancelled;

    public MissionCompleteEvent(@NotNull Player player, @NotNull Mission mission) {
        this.player = player;
        this.mission = mission;
    }

    @NotNull public Player getPlayer() { return player; }

    @NotNull public Mission getMission() { return mission; }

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
