/*
 * Reads an animation settings section once, in the constructor, into final fields for five groups:
 * firework, title, sound, particle and boss bar. Each group is read from its own subsection; when
 * a subsection is missing, the whole group takes hard-coded defaults, and when it is present, each
 * absent key takes a per-key default. Values are kept as raw names and numbers, so turning sound,
 * particle, colour or style names into game objects, and rejecting bad names, is left to the
 * callers. The getters only return the stored values.
 */
package dev.tdaily.config;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

/**
 * Typed accessor for the animation configuration.
 * Provides grouped access to firework, title, sound, particle, and bossbar settings.
 */
public final class AnimationConfig {

    // Firework
    private final boolean fireworkEnabled;
    /**
     * Kept as a name string; nothing here checks that it names a real firework effect type.
     */
    private final String fireworkType;
    /**
     * Colour names for the firework effect, with fade colours held separately below.
     */
    private final List<String> fireworkColors;
    private final List<String> fireworkFadeColors;
    private final boolean fireworkTrail;
    private final boolean fireworkFlicker;
    /**
     * Power 0 is the default, both when the key is missing and when the section is missing.
     */
    private final int fireworkPower;

    // Title
    private final int titleFadeIn;
    /**
     * Title timings are in ticks; with the defaults, 10 fade-in plus 40 stay plus 15 fade-out
     * gives 65 ticks on screen.
     */
    private final int titleStay;
    private final int titleFadeOut;

    // Sound
    private final String soundName;
    /**
     * Volume and pitch are read as doubles and narrowed to float when stored.
     */
    private final float soundVolume;
    private final float soundPitch;

    // Particle
    private final boolean particleEnabled;
    private final String particleType;
    /**
     * Count and spread are passed through unchecked, so zero or negative values reach the callers
     * as written.
     */
    private final int particleCount;
    private final double particleSpread;

    // BossBar
    private final boolean bossBarEnabled;
    private final String bossBarColor;
    private final String bossBarStyle;
    /**
     * Defaults to 100 ticks for how long the boss bar lasts.
     */
    private final int bossBarDurationTicks;

    public AnimationConfig(@NotNull ConfigurationSection section) {
        // Firework
        ConfigurationSection fw = section.getConfigurationSection("firework");
        if (fw != null) {
            fireworkEnabled = fw.getBoolean("enabled", true);
            fireworkType = fw.getString("type", "BALL_LARGE");
            // getStringList yields an empty list for a missing key, so a firework section without
            // colours gives empty lists, whereas a missing section gives YELLOW and GOLD with an
            // ORANGE fade.
            fireworkColors = fw.getStringList("colors");
            fireworkFadeColors = fw.getStringList("fade-colors");
            fireworkTrail = fw.getBoolean("trail", true);
            fireworkFlicker = fw.getBoolean("flicker", false);
            fireworkPower = fw.getInt("power", 0);
        } else {
            // These fallbacks match the per-key defaults above except for the two colour lists,
            // which only get values here.
            fireworkEnabled = true;
            fireworkType = "BALL_LARGE";
            fireworkColors = List.of("YELLOW", "GOLD");
            fireworkFadeColors = List.of("ORANGE");
            fireworkTrail = true;
            fireworkFlicker = false;
            fireworkPower = 0;
        }

        // Title
        ConfigurationSection title = section.getConfigurationSection("title");
        if (title != null) {
            titleFadeIn = title.getInt("fade-in-ticks", 10);
            titleStay = title.getInt("stay-ticks", 40);
            titleFadeOut = title.getInt("fade-out-ticks", 15);
        } else {
            titleFadeIn = 10;
            titleStay = 40;
            titleFadeOut = 15;
        }

        // Sound
        ConfigurationSection sound = section.getConfigurationSection("sound");
        if (sound != null) {
            soundName = sound.getString("name", "ENTITY_PLAYER_LEVELUP");
            // Example: a volume of 0.8 in the file is read as the double 0.8 and stored as 0.8f.
            soundVolume = (float) sound.getDouble("volume", 1.0);
            soundPitch = (float) sound.getDouble("pitch", 1.0);
        } else {
            soundName = "ENTITY_PLAYER_LEVELUP";
            soundVolume = 1.0f;
            soundPitch = 1.0f;
        }

        // Particle
        ConfigurationSection particle = section.getConfigurationSection("particle");
        if (particle != null) {
            particleEnabled = particle.getBoolean("enabled", true);
            particleType = particle.getString("type", "TOTEM_OF_UNDYING");
            particleCount = particle.getInt("count", 30);
            particleSpread = particle.getDouble("spread", 0.5);
        } else {
            particleEnabled = true;
            particleType = "TOTEM_OF_UNDYING";
            particleCount = 30;
            particleSpread = 0.5;
        }

        // BossBar
        ConfigurationSection bossBar = section.getConfigurationSection("bossbar");
        // The subsection key is "bossbar" with no hyphen, unlike the hyphenated keys inside it.
        if (bossBar != null) {
            bossBarEnabled = bossBar.getBoolean("enabled", true);
            bossBarColor = bossBar.getString("color", "YELLOW");
            bossBarStyle = bossBar.getString("style", "SOLID");
            bossBarDurationTicks = bossBar.getInt("duration-ticks", 100);
        } else {
            bossBarEnabled = true;
            bossBarColor = "YELLOW";
            bossBarStyle = "SOLID";
            bossBarDurationTicks = 100;
        }
    }

    // Firework
    public boolean isFireworkEnabled() {
        return fireworkEnabled;
    }

    public @NotNull String getFireworkType() {
        return fireworkType;
    }

    public @NotNull List<String> getFireworkColors() {
        return fireworkColors;
    }

    public @NotNull List<String> getFireworkFadeColors() {
        return fireworkFadeColors;
    }

    public boolean isFireworkTrail() {
        return fireworkTrail;
    }

    public boolean isFireworkFlicker() {
        return fireworkFlicker;
    }

    public int getFireworkPower() {
        return fireworkPower;
    }

    // Title
    public int getTitleFadeIn() {
        return titleFadeIn;
    }

    public int getTitleStay() {
        return titleStay;
    }

    public int getTitleFadeOut() {
        return titleFadeOut;
    }

    // Sound
    public @NotNull String getSoundName() {
        return soundName;
    }

    public float getSoundVolume() {
        return soundVolume;
    }

    public float getSoundPitch() {
        return soundPitch;
    }

    // Particle
    public boolean isParticleEnabled() {
        return particleEnabled;
    }

    public @NotNull String getParticleType() {
        return particleType;
    }

    public int getParticleCount() {
        return particleCount;
    }

    public double getParticleSpread() {
        return particleSpread;
    }

    // BossBar
    public boolean isBossBarEnabled() {
        return bossBarEnabled;
    }

    public @NotNull String getBossBarColor() {
        return bossBarColor;
    }

    public @NotNull String getBossBarStyle() {
        return bossBarStyle;
    }

    public int getBossBarDurationTicks() {
        return bossBarDurationTicks;
    }
}
