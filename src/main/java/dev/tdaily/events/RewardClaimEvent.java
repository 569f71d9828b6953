/*
 * A cancellable Bukkit event carrying the player, the Reward about to be granted and the resulting
 * streak. All three are final, so listeners can inspect the claim but only veto it through the
 * cancelled flag; handlers are found through one static HandlerList.
 */
package dev.tdaily.events;

import dev.tdaily.model.Reward;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a daily reward is granted. Cancelling it stops the claim before anything changes.
 */
public final class RewardClaimEvent extends Event implements Cancellable {

    /**
     * Bukkit looks up handlers through the static getHandlerList, so getHandlers must return this
     * same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Reward reward;
    /**
     * Fixed when the event is built; listeners can read it but not change the streak the claim
     * produces.
     */
    private final int streak;
    /**
     * Starts false, so the claim proceeds unless a listener sets it.
     */
    private boolean cancelled;

    public RewardClaimEvent(@NotNull Player player, @NotNull Reward reward, int streak) {
        this.player = player;
        this.reward = reward;
        this.streak = streak;
    }

    @NotNull public Player getPlayer() { return player; }

    @NotNull public Reward getReward() { return reward; }

    /** The streak the player will have after this claim. */
    public int getStreak() { return streak; }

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
