// Stand-in server runtime: the server itself (main thread ticking 20 times a second, players, worlds, commands),
// with one public method per console verb so that tests can drive it from Java, and the main class.
package dev.tdaily.stubs;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.luckperms.api.LuckPerms;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class StubServer implements Server {

    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final String PLAYERS_FILE = "stub-players.yml";

    private static volatile StubServer current;

    private final File root;
    private final Thread mainThread;
    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final Object jobsLock = new Object();
    private boolean jobsClosed;
    private volatile boolean running = true;
    private volatile boolean stopping;

    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger;
    private final StubScheduler scheduler;
    private final StubPluginManager pluginManager;
    private final StubServicesManager servicesManager = new StubServicesManager();
    private final StubConsoleSender console;
    private final Map<String, StubWorld> worlds = new ConcurrentHashMap<>();
    private final List<StubPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, PlayerRecord> records;
    private StubEconomy economy;
    private StubLuckPerms luckPerms;

    private StubServer(File root) {
        this.root = root;
        this.logger = new StubLogger(this, "Server");
        this.scheduler = new StubScheduler(this);
        this.pluginManager = new StubPluginManager(this);
        this.console = new StubConsoleSender(this);
        this.worlds.put("world", new StubWorld(this, "world"));
        this.records = new ConcurrentHashMap<>(PlayerRecord.load(new File(root, PLAYERS_FILE)));
        this.mainThread = new Thread(this::runMainLoop, "Server thread");
    }

    // ---- life cycle ---------------------------------------------------------------------------

    /** Starts a server with that directory as its root (plug-ins' data under plugins/), without a console. */
    public static synchronized StubServer start(File serverRoot) {
        if (current != null && current.running) {
            throw new IllegalStateException("A server is already running; stop it first");
        }
        StubServer server = new StubServer(serverRoot);
        current = server;
        Bukkit.setServer(server);
        server.print("[server] Starting the stand-in server in " + serverRoot.getAbsolutePath());
        server.mainThread.start();
        return server;
    }

    /** The server started last (running or stopped), or null. */
    public static StubServer current() {
        return current;
    }

    /** java -jar stub-server.jar [--vault] [--luckperms] plugin.jar...: loads the plug-ins, then reads verbs from stdin. */
    public static void main(String[] args) {
        StubServer server = start(new File("."));
        List<File> jars = new ArrayList<>();
        for (String arg : args) {
            if (arg.equals("--vault")) {
                server.installEconomy();
            } else if (arg.equals("--luckperms")) {
                server.installLuckPerms();
            } else {
                jars.add(new File(arg));
            }
        }
        if (!jars.isEmpty()) {
            try {
                server.loadPlugins(jars.toArray(new File[0]));
            } catch (RuntimeException e) {
                server.printError("Could not load " + jars, e);
            }
        }
        new StubConsole(server).run(System.in);
        server.stop();
        System.exit(0);
    }

    private void runMainLoop() {
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (running) {
            long wait = nextTick - System.nanoTime();
            try {
                if (wait <= 0) {
                    nextTick += TICK_NANOS;
                    if (System.nanoTime() - nextTick > TimeUnit.SECONDS.toNanos(1)) {
                        nextTick = System.nanoTime() + TICK_NANOS; // far behind: do not try to catch up
                    }
                    scheduler.tick();
                    continue;
                }
                Runnable job = jobs.poll(wait, TimeUnit.NANOSECONDS);
                if (job != null) {
                    job.run();
                }
            } catch (InterruptedException e) {
                // keep ticking until stopped
            } catch (Throwable t) {
                printError("The main thread caught an unexpected error", t);
            }
        }
        synchronized (jobsLock) {
            jobsClosed = true;
        }
        for (Runnable job; (job = jobs.poll()) != null; ) {
            job.run();
        }
        scheduler.shutdown();
    }

    /** Disables every plug-in, saves what it knows of the players and stops the threads (never exits the JVM). */
    public void stop() {
        boolean first;
        synchronized (this) {
            first = !stopping;
            stopping = true;
        }
        if (first) {
            sync(() -> {
                print("[server] Stopping the server");
                pluginManager.disableAll();
                for (StubPlayer player : online) {
                    player.markOffline();
                }
                online.clear();
                saveRecords();
                running = false;
            });
        }
        if (!isPrimaryThread()) {
            try {
                mainThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (first) {
                print("[server] Stopped");
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public File getRoot() {
        return root;
    }

    /** Loads a plug-in from a jar, or from a directory holding plugin.yml and classes, and enables it. */
    public Plugin loadPlugin(File jarOrClassesDir) {
        return loadPlugins(jarOrClassesDir).get(0);
    }

    /** Loads the plug-ins (all onLoad first), then enables them, dependencies first. */
    public List<Plugin> loadPlugins(File... sources) {
        return call(() -> pluginManager.load(Arrays.asList(sources)));
    }

    /** Adds a built-in "Vault" plug-in with an in-memory economy; call it before loading the plug-ins that use it. */
    public StubEconomy installEconomy() {
        return call(() -> {
            if (economy == null) {
                StubEconomy.VaultPlugin vault = pluginManager.addBuiltIn(
                        PluginDescription.builtIn("Vault", "1.0-stand-in"), StubEconomy.VaultPlugin::new);
                economy = new StubEconomy(this);
                servicesManager.register(Economy.class, economy, vault, ServicePriority.Normal);
            }
            return economy;
        });
    }

    /** Adds a built-in "LuckPerms" plug-in (see StubLuckPerms); call it before loading the plug-ins that use it. */
    public StubLuckPerms installLuckPerms() {
        return call(() -> {
            if (luckPerms == null) {
                StubLuckPerms.LuckPermsPlugin plugin = pluginManager.addBuiltIn(
                        PluginDescription.builtIn("LuckPerms", "5.4-stand-in"), StubLuckPerms.LuckPermsPlugin::new);
                luckPerms = new StubLuckPerms(this);
                servicesManager.register(LuckPerms.class, luckPerms.api(), plugin, ServicePriority.Normal);
            }
            return luckPerms;
        });
    }

    /** Sets a known player's primary group in the LuckPerms stand-in. */
    public void group(String name, String group) {
        sync(() -> {
            if (luckPerms == null) throw new IllegalStateException("LuckPerms is not installed (start with --luckperms)");
            PlayerRecord record = knownOrNew(name);
            luckPerms.setPrimaryGroup(record.uuid, record.name, group);
        });
    }

    /** A known player's balance in the Vault stand-in, also printed. */
    public double balance(String name) {
        return call(() -> {
            if (economy == null) throw new IllegalStateException("Vault is not installed (start with --vault)");
            PlayerRecord record = knownOrNew(name);
            double balance = economy.getBalance(getOfflinePlayer(record.uuid));
            print("[money] " + record.name + " has " + balance);
            return balance;
        });
    }

    // ---- the main thread ----------------------------------------------------------------------

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs the task on the main thread and waits for it. */
    public void sync(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Runs the task on the main thread, waits for it and returns its result (its exception is rethrown). */
    public <T> T call(Callable<T> task) {
        if (isPrimaryThread()) {
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        synchronized (jobsLock) {
            if (jobsClosed || !mainThread.isAlive() && !running) {
                throw new IllegalStateException("The server is stopped");
            }
            jobs.add(() -> {
                try {
                    result.complete(task.call());
                } catch (Throwable t) {
                    result.completeExceptionally(t);
                }
            });
        }
        try {
            return result.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the main thread", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** Waits (off the main thread) while the server runs that many ticks. */
    public void waitTicks(long ticks) {
        if (isPrimaryThread()) {
            throw new IllegalStateException("waitTicks would block the main thread");
        }
        CountDownLatch latch = new CountDownLatch(1);
        sync(() -> scheduler.runLater(latch::countDown, ticks));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Ticks since the start. */
    public long currentTick() {
        return scheduler.currentTick();
    }

    // ---- output -------------------------------------------------------------------------------

    /** Prints a line to stdout and keeps it in the log. */
    public void print(String text) {
        synchronized (log) {
            for (String line : Text.lines(text)) {
                System.out.println(line);
                log.add(line);
            }
            System.out.flush();
        }
    }

    void printError(String message, Throwable error) {
        print("[server] ERROR: " + message);
        if (error != null) {
            printStackTrace(error);
        }
    }

    void printStackTrace(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        print(trace.toString().stripTrailing());
    }

    /** Every line printed so far (a copy). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public StubConsoleSender console() {
        return console;
    }

    // ---- players ------------------------------------------------------------------------------

    List<StubPlayer> onlinePlayers() {
        return online;
    }

    StubPlayer onlinePlayer(UUID id) {
        for (StubPlayer player : online) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The online player with that name (any case), or null. */
    public StubPlayer player(String name) {
        for (StubPlayer player : online) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    private StubPlayer requireOnline(String name) {
        StubPlayer player = player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** A known player by name, any case (as the server's user cache finds them), or null. */
    private PlayerRecord record(String name) {
        for (PlayerRecord record : records.values()) {
            if (record.name.equalsIgnoreCase(name)) {
                return record;
            }
        }
        return null;
    }

    /** The record of the player with exactly that name (its offline-mode UUID), made if new. */
    private PlayerRecord recordOrNew(String name) {
        checkName(name);
        return records.computeIfAbsent(PlayerRecord.offlineUuid(name), uuid -> new PlayerRecord(name, uuid));
    }

    private PlayerRecord knownOrNew(String name) {
        PlayerRecord record = record(name);
        return record != null ? record : recordOrNew(name);
    }

    private static void checkName(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_]{1,16}")) {
            throw new IllegalArgumentException("Invalid player name: " + name);
        }
    }

    private void saveRecords() {
        try {
            PlayerRecord.save(new File(root, PLAYERS_FILE), records.values());
        } catch (IOException e) {
            printError("Could not save " + PLAYERS_FILE, e);
        }
    }

    /** A player joins with the offline-mode UUID, in "world", in survival, at level 0. */
    public StubPlayer join(String name) {
        return call(() -> {
            checkName(name);
            if (player(name) != null) {
                throw new IllegalArgumentException(name + " is already online");
            }
            PlayerRecord record = recordOrNew(name);
            boolean playedBefore = record.firstPlayed > 0;
            record.name = name;
            long now = System.currentTimeMillis();
            if (record.firstPlayed == 0) {
                record.firstPlayed = now;
            }
            record.lastPlayed = now;
            StubPlayer player = new StubPlayer(this, record, playedBefore, world("world").spawnLocation(),
                    scheduler.currentTick());
            online.add(player);
            saveRecords();
            print("[server] " + name + " joined the game (" + record.uuid + ")");
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return player;
        });
    }

    /** Closes the player's inventory, fires PlayerQuitEvent, then removes the player. */
    public void quit(String name) {
        sync(() -> {
            StubPlayer player = requireOnline(name);
            player.closeInventory();
            pluginManager.callEvent(new PlayerQuitEvent(player));
            player.markOffline();
            online.remove(player);
            saveRecords();
            print("[server] " + player.getName() + " left the game");
        });
    }

    /** Grants a permission node to a player (online or not); "-node" denies it. */
    public void perm(String name, String node) {
        sync(() -> {
            if (node == null || node.isBlank() || node.equals("-")) {
                throw new IllegalArgumentException("No permission node given");
            }
            PlayerRecord record = knownOrNew(name);
            boolean denied = node.startsWith("-");
            synchronized (record.permissions) {
                record.permissions.put((denied ? node.substring(1) : node).toLowerCase(Locale.ROOT), !denied);
            }
            saveRecords();
            print("[server] " + record.name + (denied ? " denied " + node.substring(1) : " granted " + node));
        });
    }

    /** Makes a player (online or not) an operator. */
    public void op(String name) {
        sync(() -> {
            PlayerRecord record = knownOrNew(name);
            record.op = true;
            saveRecords();
            print("[server] Made " + record.name + " a server operator");
        });
    }

    // ---- commands -----------------------------------------------------------------------------

    /** Runs a command line as that sender on the main thread; an undeclared command is only printed. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        return call(() -> dispatchNow(sender, commandLine));
    }

    /** The player runs the command line. */
    public boolean asPlayer(String name, String commandLine) {
        return dispatch(requireOnline(name), commandLine);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Off the main thread this hands the line to the main thread and waits, where Spigot-based
        // servers reject an asynchronous dispatch.
        return isPrimaryThread() ? dispatchNow(sender, commandLine) : dispatch(sender, commandLine);
    }

    private boolean dispatchNow(CommandSender sender, String commandLine) {
        String line = commandLine.strip();
        if (line.startsWith("/")) {
            line = line.substring(1);
        }
        if (line.isEmpty()) {
            return false;
        }
        String[] parts = line.split(" ");
        PluginCommand command = pluginManager.findCommand(parts[0]);
        // An unknown command is only printed and counts as handled here, while a Bukkit server
        // tells the sender it is unknown and returns false.
        if (command == null) {
            print("[command] " + (sender == console ? "" : sender.getName() + ": ") + line);
            return true;
        }
        String label = parts[0].contains(":") ? parts[0].substring(parts[0].indexOf(':') + 1) : parts[0];
        return command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The completions for the last word of the line (which may be empty when the line ends with a space). */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        return call(() -> {
            String line = commandLine.stripLeading();
            if (line.startsWith("/")) {
                line = line.substring(1);
            }
            String[] parts = line.split(" ", -1);
            if (parts.length == 1) {
                List<String> labels = new ArrayList<>();
                for (String label : pluginManager.commandLabels()) {
                    if (label.startsWith(parts[0].toLowerCase(Locale.ROOT))) {
                        labels.add(label);
                    }
                }
                return labels;
            }
            PluginCommand command = pluginManager.findCommand(parts[0]);
            if (command == null) {
                return List.<String>of();
            }
            List<String> completions = command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            return completions == null ? List.<String>of() : new ArrayList<>(completions);
        });
    }

    // ---- inventories --------------------------------------------------------------------------

    /** Fires InventoryClickEvent for a raw slot of the open view; uncancelled, the item moves as a shift-click would. */
    public InventoryClickEvent click(String name, int rawSlot) {
        return call(() -> {
            StubPlayer player = requireOnline(name);
            StubInventoryView view = (StubInventoryView) player.getOpenInventory();
            int topSize = view.getTopInventory().getSize();
            int limit = topSize + view.getBottomInventory().getSize();
            if (rawSlot >= limit) {
                throw new IllegalArgumentException("Slot " + rawSlot + " is past the view's last slot " + (limit - 1));
            }
            InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
            ItemStack item = event.getCurrentItem();
            print("[server] " + player.getName() + " clicks slot " + rawSlot + " of \"" + view.getTitle() + "\": "
                    + (item == null ? "empty" : Text.item(item)));
            pluginManager.callEvent(event);
            Inventory clicked = event.getClickedInventory();
            if (event.isCancelled()) {
                print("[server] the click was cancelled");
            } else if (clicked != null && clicked.getItem(event.getSlot()) != null) {
                moveOut(player, view, clicked, event.getSlot());
            }
            return event;
        });
    }

    private void moveOut(StubPlayer player, StubInventoryView view, Inventory from, int slot) {
        Inventory to = from == view.getTopInventory() ? player.getInventory()
                : view.getType() == InventoryType.CRAFTING ? null : view.getTopInventory();
        if (to == null) {
            return;
        }
        ItemStack item = from.getItem(slot).clone();
        from.setItem(slot, null);
        Map<Integer, ItemStack> rest = to.addItem(item);
        if (!rest.isEmpty()) {
            from.setItem(slot, rest.get(0));
        }
        print("[server] " + player.getName() + " took " + Text.item(item) + " out of slot " + slot);
    }

    public void close(String name) {
        sync(() -> requireOnline(name).closeInventory());
    }

    /** The open inventory's plain title, then one line per non-empty slot. */
    public List<String> show(String name) {
        return call(() -> {
            InventoryView view = requireOnline(name).getOpenInventory();
            List<String> lines = new ArrayList<>();
            lines.add(view.getTitle() + " (" + view.getType() + ", " + view.getTopInventory().getSize() + " slots)");
            lines.addAll(((StubInventoryView) view).top().describe());
            return lines;
        });
    }

    /** One line per non-empty slot of the player's own inventory. */
    public List<String> inventory(String name) {
        return call(() -> requireOnline(name).inventory().describe());
    }

    /** Puts one of the material in the player's main hand; AIR empties it. */
    public void hand(String name, Material material) {
        sync(() -> {
            StubPlayer player = requireOnline(name);
            player.getInventory().setItemInMainHand(material == Material.AIR ? null : new ItemStack(material));
            print("[server] " + player.getName() + " holds " + material);
        });
    }

    // ---- the world ----------------------------------------------------------------------------

    /** Fires BlockBreakEvent for a block of that material next to the player. */
    public BlockBreakEvent breakBlock(String name, Material material) {
        return call(() -> {
            StubPlayer player = requireOnline(name);
            requireNotAir(material);
            BlockBreakEvent event = new BlockBreakEvent(new StubBlock(material, player.getLocation().add(1, 0, 0)), player);
            pluginManager.callEvent(event);
            print("[server] " + player.getName() + " broke " + material + cancelledNote(event.isCancelled()));
            return event;
        });
    }

    /** A mob of that type dies, killed by the player (EntityDeathEvent). */
    public EntityDeathEvent kill(String name, EntityType type) {
        return call(() -> {
            StubPlayer player = requireOnline(name);
            if (!type.isAlive() || type == EntityType.PLAYER) {
                throw new IllegalArgumentException(type + " is not a mob");
            }
            StubMob mob = new StubMob(type, (StubWorld) player.getWorld(), player.getLocation().add(2, 0, 0));
            mob.die(player);
            // The drops list starts empty here, so listeners see none of the loot or experience a
            // real server would give for the mob.
            EntityDeathEvent event = new EntityDeathEvent(mob, new ArrayList<>());
            pluginManager.callEvent(event);
            for (ItemStack drop : event.getDrops()) {
                mob.getWorld().dropItemNaturally(mob.getLocation(), drop);
            }
            print("[server] " + player.getName() + " killed a " + type);
            return event;
        });
    }

    /** The player catches a cod (PlayerFishEvent, CAUGHT_FISH); uncancelled, the fish goes to the inventory. */
    public PlayerFishEvent fish(String name) {
        return fish(name, Material.COD);
    }

    public PlayerFishEvent fish(String name, Material caught) {
        return call(() -> {
            StubPlayer player = requireOnline(name);
            requireNotAir(caught);
            ItemStack stack = new ItemStack(caught);
            StubItemEntity item = new StubItemEntity((StubWorld) player.getWorld(), player.getLocation(), stack);
            PlayerFishEvent event = new PlayerFishEvent(player, item, PlayerFishEvent.State.CAUGHT_FISH);
            pluginManager.callEvent(event);
            item.remove();
            print("[server] " + player.getName() + " caught " + caught + cancelledNote(event.isCancelled()));
            if (!event.isCancelled()) {
                giveOrDrop(player, stack);
            }
            return event;
        });
    }

    /** The player takes that many items out of a crafting table's result slot (CraftItemEvent). */
    public CraftItemEvent craft(String name, Material material, int amount) {
        return call(() -> {
            StubPlayer player = requireOnline(name);
            requireNotAir(material);
            if (amount < 1) {
                throw new IllegalArgumentException("Amount must be at least 1");
            }
            ItemStack result = new ItemStack(material, amount);
            StubCraftingInventory table = new StubCraftingInventory(InventoryType.WORKBENCH);
            table.setResult(result);
            CraftItemEvent event = new CraftItemEvent(new StubRecipe(result), new StubInventoryView(player, table), 0);
            pluginManager.callEvent(event);
            print("[server] " + player.getName() + " crafted " + Text.item(result) + cancelledNote(event.isCancelled()));
            if (!event.isCancelled()) {
                table.setResult(null);
                giveOrDrop(player, result);
            }
            return event;
        });
    }

    /** Moves the player along x in PlayerMoveEvents of at most one block; returns the distance moved. */
    public double move(String name, double blocks) {
        return call(() -> {
            StubPlayer player = requireOnline(name);
            double remaining = Math.abs(blocks);
            double direction = Math.signum(blocks);
            double moved = 0;
            while (remaining > 1e-9) {
                double step = Math.min(1.0, remaining);
                Location from = player.getLocation();
                PlayerMoveEvent event = new PlayerMoveEvent(player, from, from.clone().add(direction * step, 0, 0));
                pluginManager.callEvent(event);
                if (event.isCancelled()) {
                    print("[server] a move of " + player.getName() + " was cancelled");
                    break;
                }
                player.teleport(event.getTo());
                moved += step;
                remaining -= step;
            }
            print("[server] " + player.getName() + " moved " + moved + " blocks to " + player.getLocation());
            return moved;
        });
    }

    public void gameMode(String name, GameMode mode) {
        sync(() -> {
            StubPlayer player = requireOnline(name);
            player.setGameMode(mode);
            print("[server] " + player.getName() + " is now in " + mode);
        });
    }

    public void level(String name, int level) {
        sync(() -> {
            StubPlayer player = requireOnline(name);
            player.setLevel(level);
            print("[server] " + player.getName() + " is now level " + player.getLevel());
        });
    }

    /** Moves the player to the spawn of that world, creating the world if needed. */
    public void world(String name, String worldName) {
        sync(() -> {
            StubPlayer player = requireOnline(name);
            if (!worldName.matches("[A-Za-z0-9_.-]+")) {
                throw new IllegalArgumentException("Invalid world name: " + worldName);
            }
            player.teleport(world(worldName).spawnLocation());
            print("[server] " + player.getName() + " is now in world " + worldName);
        });
    }

    private StubWorld world(String name) {
        return worlds.computeIfAbsent(name, n -> new StubWorld(this, n));
    }

    private void giveOrDrop(StubPlayer player, ItemStack item) {
        for (ItemStack rest : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }

    private static void requireNotAir(Material material) {
        if (material == null || material == Material.AIR) {
            throw new IllegalArgumentException("A material other than AIR is needed");
        }
    }

    private static String cancelledNote(boolean cancelled) {
        return cancelled ? " (cancelled)" : "";
    }

    // ---- org.bukkit.Server --------------------------------------------------------------------

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    StubPluginManager pluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public StubConsoleSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy here; CraftBukkit returns an unmodifiable view that follows players
        // joining and leaving.
        return Collections.unmodifiableList(new ArrayList<>(online));
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, in any case, matches here; Bukkit's getPlayer(String) also falls
        // back to the closest online name that starts with it.
        return player(name);
    }

    @Override
    public Player getPlayer(UUID id) {
        return onlinePlayer(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StubPlayer player = player(name);
        if (player != null) {
            return player;
        }
        PlayerRecord record = record(name);
        // An unknown name gets its offline-mode UUID without any lookup, as an offline-mode server
        // would, while an online-mode server asks the profile service.
        return record != null ? new StubOfflinePlayer(this, record)
                : new StubOfflinePlayer(this, PlayerRecord.offlineUuid(name), name, null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StubPlayer player = onlinePlayer(id);
        if (player != null) {
            return player;
        }
        PlayerRecord record = records.get(id);
        return record != null ? new StubOfflinePlayer(this, record) : new StubOfflinePlayer(this, id, null, null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chest inventory size has to be a multiple of 9 between 9 and 54, got " + size);
        }
        // The owner argument is dropped here, while Bukkit keeps it as the inventory's holder.
        return new StubInventory(InventoryType.CHEST, size, title);
    }

    @Override
    public World getWorld(String name) {
        // The lookup here is case-sensitive, while CraftBukkit lowercases the name first.
        return worlds.get(name);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String toString() {
        return "StubServer[" + root + (running ? ", running" : ", stopped") + "]";
    }
}
