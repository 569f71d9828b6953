// Stand-in for Paper's org.bukkit.event.player.PlayerFishEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Lacks Bukkit's IN_GROUND and BITE states.
     */
    public enum State {
        FISHING,
        CAUGHT_FISH,
        CAUGHT_ENTITY,
        FAILED_ATTEMPT,
        REEL_IN
    }

    private final Entity caught;
    private final State state;
    private boolean cancelled;

    /**
     * Takes no hook or hand, so there is no getHook or getHand.
     */
    public PlayerFishEvent(Player player, Entity caught, State state) {
        super(player);
        this.caught = caught;
        this.state = state;
    }

    /** The caught entity (for a fish, the dropped item), or null. */
    public Entity getCaught() {
        return caught;
    }

    public State getState() {
        return state;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
