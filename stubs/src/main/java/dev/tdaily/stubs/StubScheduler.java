// Stand-in server runtime: tasks counted in ticks; sync tasks run on the main thread, async ones on a thread pool.
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Counts ticks and runs tasks when the main thread calls tick: new tasks are queued and join the
 * list at the next tick, due sync tasks run inline, and due async ones go to a daemon thread pool,
 * skipped while their last run is still going.
 */
final class StubScheduler implements BukkitScheduler {

    private static final long ONCE = -1;

    private final StubServer server;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final ConcurrentLinkedQueue<Task> incoming = new ConcurrentLinkedQueue<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService asyncPool;
    private volatile long currentTick;

    private final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final boolean sync;
        private final long period;
        private final AtomicBoolean running = new AtomicBoolean();
        private volatile long nextRun;
        private volatile boolean cancelled;
        private volatile boolean done;

        Task(Plugin owner, Runnable body, boolean sync, long delay, long period) {
            this.id = ids.getAndIncrement();
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        void run() {
            try {
                body.run();
            } catch (Throwable t) {
                String owned = owner == null ? "the server" : owner.getName();
                server.printError("Task #" + id + " for " + owned + " generated an exception", t);
            }
        }
    }

    StubScheduler(StubServer server) {
        this.server = server;
        AtomicInteger threads = new AtomicInteger();
        this.asyncPool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "Stub Async Task #" + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    long currentTick() {
        return currentTick;
    }

    /** Runs on the main thread, once per tick: every task due at this tick. */
    void tick() {
        currentTick++;
        for (Task task; (task = incoming.poll()) != null; ) {
            tasks.add(task);
        }
        List<Task> due = new ArrayList<>();
        for (Task task : tasks) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                due.add(task);
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.period == ONCE) {
                task.done = true;
            } else {
                task.nextRun = currentTick + task.period;
            }
            if (task.sync) {
                task.run();
            } else if (task.running.compareAndSet(false, true)) {
                asyncPool.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        task.running.set(false);
                    }
                });
            }
        }
        tasks.removeIf(task -> task.cancelled || task.done);
    }

    private BukkitTask schedule(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (body == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, body, sync, delay, period);
        incoming.add(task);
        return task;
    }

    /** A task of the server itself, on the main thread after that many ticks. */
    void runLater(Runnable body, long delay) {
        incoming.add(new Task(null, body, true, delay, ONCE));
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, ONCE);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, ONCE);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period becomes 1 here and in the async timer, so the task repeats every tick,
        // while CraftBukkit runs such a task only once.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, ONCE);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        // A null plugin is not rejected here as it is in CraftBukkit; it matches the server's own
        // runLater tasks and cancels them.
        for (Task task : pending()) {
            if (task.owner == plugin) {
                task.cancel();
            }
        }
    }

    private List<Task> pending() {
        List<Task> all = new ArrayList<>(tasks);
        all.addAll(incoming);
        return all;
    }

    @Override
    public Executor getMainThreadExecutor(Plugin plugin) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        return command -> runTask(plugin, command);
    }

    /** Stops the async pool, giving running tasks a few seconds. */
    void shutdown() {
        asyncPool.shutdown();
        try {
            if (!asyncPool.awaitTermination(5, TimeUnit.SECONDS)) {
                asyncPool.shutdownNow();
            }
        } catch (InterruptedException e) {
            asyncPool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
