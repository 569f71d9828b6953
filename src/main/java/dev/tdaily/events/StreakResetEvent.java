package dev.tdaily.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired after a claim has reset a broken streak; carries the streak the player has after it.
 */
public final class StreakResetEvent extends Event {

    /**
     * Bukkit looks this list up through the static getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    /**
     * Not cancellable: the reset has already been made when this fires, so listeners only observe
     * it.
     */
    private final int newStreak;

    public StreakResetEvent(@NotNull Player player, int newStreak) {
        this.player = player;
        this.newStreak = newStreak;
    }

    @NotNull public Player getPlayer() { return player; }

    public int getNewStreak() { return newStreak; }

    @Override
    @NotNull
    public HandlerList getHandlers() { return HANDLERS; }

    @NotNull
    public static HandlerList getHandlerList() { return HANDLERS; }
}
