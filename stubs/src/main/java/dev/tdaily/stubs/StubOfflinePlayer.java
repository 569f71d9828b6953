// Stand-in server runtime: a player known by name or UUID who is not online (or never joined).
package dev.tdaily.stubs;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

final class StubOfflinePlayer implements OfflinePlayer {

    private final StubServer server;
    private final UUID uuid;
    private final String name;
    private final PlayerRecord record;

    StubOfflinePlayer(StubServer server, PlayerRecord record) {
        this(server, record.uuid, record.name, record);
    }

    StubOfflinePlayer(StubServer server, UUID uuid, String name, PlayerRecord record) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.record = record;
    }

    @Override
    public String getName() {
        return record != null ? record.name : name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return record != null && record.firstPlayed > 0;
    }

    @Override
    public long getLastPlayed() {
        return record == null ? 0 : record.lastPlayed;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean equals(Object o) {
        // Only another StubOfflinePlayer with the same UUID is equal here; Bukkit's offline player
        // compares the UUID of any OfflinePlayer, an online player included.
        return o instanceof StubOfflinePlayer other && other.uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "OfflinePlayer " + getName() + " (" + uuid + ")";
    }
}
