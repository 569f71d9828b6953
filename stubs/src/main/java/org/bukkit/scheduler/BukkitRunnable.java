// Stand-in for Paper's org.bukkit.scheduler.BukkitRunnable: a Runnable that schedules itself and can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Paper's BukkitRunnable, this stub has no isCancelled, no getTaskId and no asynchronous
 * run methods.
 */
public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public synchronized void cancel() throws IllegalStateException {
        checkScheduled();
        task.cancel();
    }

    public synchronized BukkitTask runTask(Plugin plugin) {
        checkNotYetScheduled();
        return setup(Bukkit.getScheduler().runTask(plugin, (Runnable) this));
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return setup(Bukkit.getScheduler().runTaskLater(plugin, (Runnable) this, delay));
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return setup(Bukkit.getScheduler().runTaskTimer(plugin, (Runnable) this, delay, period));
    }

    private void checkScheduled() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
    }

    private void checkNotYetScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
    }

    private BukkitTask setup(BukkitTask scheduled) {
        this.task = scheduled;
        return scheduled;
    }
}
