/*
 * Handles the player-only daily command by opening the calendar GUI at page 0 for the sender, once
 * it has passed the player and tdaily.use permission checks; tab completion always offers nothing.
 */
package dev.tdaily.commands;

import dev.tdaily.config.MessageConfig;
import dev.tdaily.ui.gui.DailyCalendarGui;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the calendar GUI for the issuing player.
 */
public final class DailyCommand extends BaseCommand {

    private final DailyCalendarGui calendarGui;

    public DailyCommand(@NotNull MessageConfig messages, @NotNull DailyCalendarGui calendarGui) {
        super(messages);
        this.calendarGui = calendarGui;
    }

    @Override
    protected void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // The player check must pass before the cast on the lines below, so the player check comes
        // first and the permission check second.
        if (!requirePlayer(sender)) return;
        if (!requirePermission(sender, "tdaily.use")) return;
        Player player = (Player) sender;
        // Page index 0 is the first page of the calendar.
        calendarGui.open(player, 0);
    }

    @Override
    protected @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        return Collections.emptyList();
    }
}
