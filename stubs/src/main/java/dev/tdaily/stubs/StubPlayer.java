// Stand-in server runtime: an online player. What reaches the player is printed as "[Name] ..." and kept in received().
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public final class StubPlayer implements Player {

    private final StubServer server;
    private final PlayerRecord record;
    private final boolean playedBefore;
    private final long joinTick;
    private final StubPlayerInventory inventory = new StubPlayerInventory(this);
    private final StubInventoryView craftingView =
            new StubInventoryView(this, new StubCraftingInventory(InventoryType.CRAFTING));
    private final List<String> received = new ArrayList<>();

    private volatile Location location;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile StubInventoryView openView;
    private volatile boolean online = true;
    private int level;
    private float exp;
    private int totalExperience;

    StubPlayer(StubServer server, PlayerRecord record, boolean playedBefore, Location location, long joinTick) {
        this.server = server;
        this.record = record;
        this.playedBefore = playedBefore;
        this.location = location.clone();
        this.joinTick = joinTick;
    }

    // ---- what the player receives -------------------------------------------------------------

    /** Prints a line to this player ("[Name] line") and keeps it; ignored once the player left. */
    void tell(String text) {
        if (!online) {
            return;
        }
        synchronized (received) {
            received.add(text);
        }
        for (String line : Text.lines(text)) {
            server.print("[" + getName() + "] " + line);
        }
    }

    /** Every line shown to this player so far, oldest first, without the "[Name] " prefix. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Forgets the lines received so far. */
    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    @Override
    public void sendMessage(String message) {
        tell(message);
    }

    @Override
    public void sendMessage(Component message) {
        tell(Text.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        tell("[title] " + Text.plain(title.title()) + " | " + Text.plain(title.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        tell(String.format(java.util.Locale.ROOT, "[bossbar] show \"%s\" %.0f%%", Text.plain(bar.name()), bar.progress() * 100));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        tell("[bossbar] hide \"" + Text.plain(bar.name()) + "\"");
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        if (sound == null) {
            throw new IllegalArgumentException("Sound cannot be null");
        }
        // The location is not used, while Bukkit plays the sound at that spot.
        tell("[sound] " + sound + " volume " + volume + " pitch " + pitch);
    }

    // ---- identity, permissions ----------------------------------------------------------------

    @Override
    public String getName() {
        return record.name;
    }

    @Override
    public UUID getUniqueId() {
        return record.uuid;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.pluginManager().hasPermission(record, permission);
    }

    public boolean isOp() {
        return record.op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        // Only being online counts here; in Bukkit a dead player is not valid either.
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public long getLastPlayed() {
        return record.lastPlayed;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public Player getKiller() {
        // Always null here, where Bukkit gives the player who last killed this one.
        return null;
    }

    // ---- place, game mode, experience, statistics ---------------------------------------------

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    void teleport(Location to) {
        this.location = to.clone();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setLevel(int level) {
        this.level = Math.max(0, level);
    }

    @Override
    public synchronized float getExp() {
        return exp;
    }

    @Override
    public synchronized int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public void giveExp(int amount) {
        int now;
        synchronized (this) {
            // Amounts of zero or less change nothing here, while the game takes points away for a
            // negative amount.
            if (amount <= 0) {
                return;
            }
            totalExperience += amount;
            exp += (float) amount / expToLevelUp(level);
            while (exp >= 1f) {
                exp = (exp - 1f) * expToLevelUp(level);
                level++;
                exp /= expToLevelUp(level);
            }
            now = level;
        }
        tell("[xp] +" + amount + " experience (level " + now + ")");
    }

    @Override
    public void giveExpLevels(int amount) {
        int now;
        synchronized (this) {
            level = Math.max(0, level + amount);
            now = level;
        }
        tell("[xp] +" + amount + " levels (level " + now + ")");
    }

    /** Experience needed to go from this level to the next, as in the game. */
    private static int expToLevelUp(int level) {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + level * 2;
    }

    /** PLAY_ONE_MINUTE counts ticks online, over every session. */
    @Override
    public int getStatistic(Statistic statistic) {
        if (statistic == null) {
            throw new IllegalArgumentException("Statistic cannot be null");
        }
        return switch (statistic) {
            case PLAY_ONE_MINUTE -> (int) (record.playTicks + ticksThisSession());
        };
    }

    /** Adds play time, e.g. to test conditions on hours played. */
    public void addPlayTicks(long ticks) {
        record.playTicks += ticks;
    }

    long ticksThisSession() {
        return Math.max(0, server.currentTick() - joinTick);
    }

    // ---- inventories --------------------------------------------------------------------------

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public StubPlayerInventory inventory() {
        return inventory;
    }

    /** The open view; with no other inventory open, the player's own view whose top is CRAFTING. */
    @Override
    public InventoryView getOpenInventory() {
        StubInventoryView view = openView;
        return view != null ? view : craftingView;
    }

    /** Closes what is open (firing InventoryCloseEvent), then opens the inventory. */
    @Override
    public InventoryView openInventory(Inventory inv) {
        if (!(inv instanceof StubInventory top)) {
            throw new IllegalArgumentException("Not an inventory of this server: " + inv);
        }
        if (!online) {
            return null;
        }
        closeOpenView();
        StubInventoryView view = new StubInventoryView(this, top);
        openView = view;
        tell("[gui] opened \"" + view.getTitle() + "\" (" + top.getSize() + " slots)");
        return view;
    }

    @Override
    public void closeInventory() {
        if (closeOpenView()) {
            tell("[gui] closed");
        }
    }

    private boolean closeOpenView() {
        StubInventoryView view = openView;
        if (view == null) {
            return false;
        }
        openView = null;
        server.pluginManager().callEvent(new InventoryCloseEvent(view));
        return true;
    }

    boolean hasOpenView() {
        return openView != null;
    }

    void markOffline() {
        online = false;
        record.playTicks += ticksThisSession();
        record.lastPlayed = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "Player " + getName();
    }
}
