// Stand-in for Paper's org.bukkit.command.CommandSender (an Adventure Audience): only what TDaily calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
