// Stand-in for Paper's org.bukkit.entity.Player: only what TDaily calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    @Override
    String getName();

    void playSound(Location location, Sound sound, float volume, float pitch);

    int getStatistic(Statistic statistic);

    int getLevel();

    float getExp();

    int getTotalExperience();

    void giveExp(int amount);

    void giveExpLevels(int amount);
}
