package dev.tdaily.commands;

import dev.tdaily.config.MessageConfig;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Shared base for the plugin's commands: executor, tab completer and the common checks.
 */
public abstract class BaseCommand implements CommandExecutor, TabCompleter {

    protected final MessageConfig messages;

    protected BaseCommand(@NotNull MessageConfig messages) {
        this.messages = messages;
    }

    /**
     * Final so every command replies through execute and always reports the command as handled;
     * subclasses cannot opt back into the usage line.
     */
    @Override
    public final boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                                   @NotNull String label, @NotNull String[] args) {
        // Usage problems are answered by each command itself, so the server never prints the
        // plugin.yml usage line.
        execute(sender, args);
        return true;
    }

    @Override
    public final @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                                     @NotNull String alias, @NotNull String[] args) {
        return tabComplete(sender, args);
    }

    /**
     * Runs for any sender; the subclass calls requirePlayer or requirePermission itself before
     * acting.
     */
    protected abstract void execute(@NotNull CommandSender sender, @NotNull String[] args);

    /**
     * An empty list offers no suggestions at all.
     */
    protected abstract @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args);

    /** Tells a non-player sender that the command is for players only. */
    protected boolean requirePlayer(@NotNull CommandSender sender) {
        // On false the message has already been sent, so the caller only has to stop.
        if (sender instanceof Player) return true;
        sender.sendMessage(messages.prefixed("player-only"));
        return false;
    }

    /** Tells the sender when the permission is missing. */
    protected boolean requirePermission(@NotNull CommandSender sender, @NotNull String permission) {
        if (sender.hasPermission(permission)) return true;
        sender.sendMessage(messages.prefixed("no-permission"));
        return false;
    }

    /** Keeps the options that start with the typed prefix, ignoring case. */
    protected @NotNull List<String> filter(@NotNull List<String> options, @NotNull String prefix) {
        // Both sides are lower-cased, so typing "Cl" keeps "claim" and "CLEAR".
        String lower = prefix.toLowerCase();
        // Stream.toList returns an unmodifiable list.
        return options.stream().filter(option -> option.toLowerCase().startsWith(lower)).toList();
    }
}
