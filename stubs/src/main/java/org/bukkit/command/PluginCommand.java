// Stand-in for Paper's org.bukkit.command.PluginCommand: a plugin.yml command routed to the plugin's executor.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Bukkit throws CommandException here and when the executor throws; this stub messages the
        // sender and returns true.
        if (!owningPlugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "' in plugin "
                    + owningPlugin.getName() + " - plugin is disabled.");
            return true;
        }
        if (!testPermission(sender)) {
            return true;
        }
        boolean success;
        try {
            // A null executor counts as failure; Bukkit falls back to the owning plugin.
            success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        } catch (Throwable ex) {
            owningPlugin.getLogger().log(java.util.logging.Level.SEVERE,
                    "Unhandled exception executing command '" + commandLabel + "' in plugin " + owningPlugin.getName(), ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (!owningPlugin.isEnabled()) {
            return List.of();
        }
        TabCompleter source = completer != null ? completer
                : executor instanceof TabCompleter tc ? tc : null;
        List<String> completions = null;
        if (source != null) {
            try {
                completions = source.onTabComplete(sender, this, alias, args);
            } catch (Throwable ex) {
                owningPlugin.getLogger().log(java.util.logging.Level.SEVERE,
                        "Unhandled exception during tab completion for command '/" + alias + "' in plugin "
                                + owningPlugin.getName(), ex);
                return List.of();
            }
        }
        if (completions != null) {
            return completions;
        }
        // Without a completer the server offers the names of online players.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        // Bukkit returns nothing for empty args and hides players a player sender cannot see; this
        // stub does neither.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(last)) {
                names.add(player.getName());
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
