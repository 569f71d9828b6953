// Stand-in for Paper's org.bukkit.Bukkit: only what TDaily calls, delegating to the running Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Installs the server; a stopped server may be replaced by a new one. */
    public static void setServer(Server newServer) {
        // Bukkit throws UnsupportedOperationException once a server is set, but this stub replaces
        // the current server on each call.
        if (newServer == null) {
            throw new IllegalArgumentException("Server cannot be null");
        }
        server = newServer;
    }

    private static Server server() {
        Server s = server;
        // With no server set, every getter here throws IllegalStateException, where Bukkit's would
        // fail with a NullPointerException.
        if (s == null) {
            throw new IllegalStateException("No server is running");
        }
        return s;
    }

    public static PluginManager getPluginManager() {
        return server().getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server().getScheduler();
    }

    public static ServicesManager getServicesManager() {
        return server().getServicesManager();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server().getConsoleSender();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server().getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
        return server().getPlayer(name);
    }

    public static Player getPlayer(UUID id) {
        return server().getPlayer(id);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server().getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server().getOfflinePlayer(id);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server().dispatchCommand(sender, commandLine);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return server().createInventory(owner, size, title);
    }

    public static World getWorld(String name) {
        return server().getWorld(name);
    }

    public static boolean isPrimaryThread() {
        return server().isPrimaryThread();
    }

    public static Logger getLogger() {
        return server().getLogger();
    }
}
