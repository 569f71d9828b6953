// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: delays and periods are in ticks (20 a second).
package org.bukkit.scheduler;

import java.util.concurrent.Executor;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    void cancelTasks(Plugin plugin);

    /** Paper: an Executor that runs each command on the main thread (on the next tick). */
    Executor getMainThreadExecutor(Plugin plugin);
}
