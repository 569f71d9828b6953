// Stand-in for Paper's org.bukkit.command.Command: a named command with its plugin.yml details.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private String description = "";
    private String usage = "";
    private List<String> aliases = List.of();
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    /** Runs the command; returns false when it was used wrongly. */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** Completions for the last argument. */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Command setDescription(String description) {
        this.description = description == null ? "" : description;
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        // List.copyOf stores an immutable copy and rejects null; Bukkit's setAliases keeps the
        // given list.
        this.aliases = List.copyOf(aliases);
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** Whether the sender may use this command; tells the sender when not. */
    public boolean testPermission(CommandSender target) {
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        for (String node : permission.split(";")) {
            if (target.hasPermission(node)) {
                return true;
            }
        }
        // Bukkit sends the server's configured permission message instead of this fixed text.
        target.sendMessage("You do not have permission to use /" + name + ".");
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
