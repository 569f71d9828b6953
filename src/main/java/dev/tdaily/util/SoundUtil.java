package dev.tdaily.util;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Plays sounds by name, plus the fixed GUI feedback sounds.
 */
public final class SoundUtil {

    /**
     * Static helpers only; no instances.
     */
    private SoundUtil() {}

    /**
     * Plays the named sound at the player's location. An unknown name plays nothing, so a typo in
     * a config never breaks the caller.
     */
    public static void play(@NotNull Player player, @NotNull String name, float volume, float pitch) {
        Sound sound;
        try {
            // Upper-cased so a config name such as ui_button_click still matches the constant.
            sound = Sound.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException ex) {
            return;
        }
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    /**
     * These fixed names go through the same lookup, so a name the server lacks plays nothing
     * instead of throwing.
     */
    public static void playClick(@NotNull Player player) {
        play(player, "UI_BUTTON_CLICK", 0.5f, 1.0f);
    }

    public static void playSuccess(@NotNull Player player) {
        play(player, "ENTITY_PLAYER_LEVELUP", 1.0f, 1.0f);
    }

    public static void playDeny(@NotNull Player player) {
        play(player, "ENTITY_VILLAGER_NO", 1.0f, 1.0f);
    }
}
