/*
 * Gives a player feedback after a reward claim. Configured values are matched to platform enum or
 * constant names in upper case. If a particle or firework type is invalid, a warning is logged and
 * that effect is skipped. Invalid boss bar names and firework colours fall back to defaults
 * instead. The firework detonation and the boss bar countdown run later as tasks scheduled on the
 * plugin.
 */
package dev.tdaily.service;

import dev.tdaily.config.AnimationConfig;
import dev.tdaily.config.MessageConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.model.Reward;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.PluginLogger;
import dev.tdaily.util.SoundUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * Plays claim animations: sound, particles, firework, title, and boss bar.
 */
public final class AnimationService {

    private final TDailyConfig config;
    private final MessageConfig messages;
    private final Plugin plugin;
    private final PluginLogger logger;

    public AnimationService(
            @NotNull TDailyConfig config,
            @NotNull MessageConfig messages,
            @NotNull Plugin plugin,
            @NotNull PluginLogger logger
    ) {
        this.config = config;
        this.messages = messages;
        this.plugin = plugin;
        this.logger = logger;
    }

    /** Plays the full claim animation for an online player. */
    public void playClaimAnimation(@NotNull Player player, @NotNull Reward reward, int streak) {
        AnimationConfig anim = config.getAnimation();

        // The configured claim sound always plays. If the reward bundle defines its own sound, it
        // plays right after, so both are heard together.
        SoundUtil.play(player, anim.getSoundName(), anim.getSoundVolume(), anim.getSoundPitch());

        if (reward.getBundle().getSound() != null) {
            SoundUtil.play(player,
                    reward.getBundle().getSound().name(),
                    reward.getBundle().getSound().volume(),
                    reward.getBundle().getSound().pitch());
        }

        if (anim.isParticleEnabled()) {
            spawnParticles(player, anim);
        }

        if (anim.isFireworkEnabled()) {
            spawnFirework(player, anim);
        }

        if (config.isShowTitleOnClaim()) {
            String titleText = messages.getRaw("reward-claim-title");
            // A streak of -1 turns {day} into "?" and {streak} into "0", since negatives are
            // clamped to zero. Any other streak shows the reward's day and the streak itself.
            String subtitleText = messages.getRaw("reward-claim-subtitle")
                    .replace("{day}", String.valueOf(streak == -1 ? "?" : reward.getDay()))
                    .replace("{streak}", String.valueOf(Math.max(0, streak)));

            // Override with reward-specific title if set
            if (reward.getBundle().getTitle() != null) {
                // Only the title is replaced. The subtitle still comes from the message config
                // with its placeholders filled.
                titleText = reward.getBundle().getTitle();
            }

            // The configured title timings are in ticks and are converted at 50 ms per tick, so a
            // stay of 60 ticks lasts 3000 ms.
            player.showTitle(Title.title(
                    ComponentBuilder.parse(titleText),
                    ComponentBuilder.parse(subtitleText),
                    Title.Times.times(
                            Duration.ofMillis(anim.getTitleFadeIn() * 50L),
                            Duration.ofMillis(anim.getTitleStay() * 50L),
                            Duration.ofMillis(anim.getTitleFadeOut() * 50L)
                    )
            ));
        }

        if (anim.isBossBarEnabled()) {
            showTemporaryBossBar(player, reward, streak, anim);
        }
    }

    private void spawnParticles(@NotNull Player player, @NotNull AnimationConfig anim) {
        try {
            // If the name matches no Particle constant, an IllegalArgumentException is thrown and
            // caught below, so no particles spawn for this claim.
            Particle particle = Particle.valueOf(anim.getParticleType().toUpperCase());
            Location loc = player.getLocation().add(0, 1, 0);
            double spread = anim.getParticleSpread();
            // The same spread is applied on the x, y and z axes around a point one block above the
            // player's location, with 0.1 as the extra value.
            player.getWorld().spawnParticle(
                    particle,
                    loc,
                    anim.getParticleCount(),
                    spread, spread, spread,
                    0.1
            );
        } catch (IllegalArgumentException ex) {
            logger.warning("Invalid particle type in config: " + anim.getParticleType());
        }
    }

    private void spawnFirework(@NotNull Player player, @NotNull AnimationConfig anim) {
        try {
            FireworkEffect.Type type = FireworkEffect.Type.valueOf(anim.getFireworkType().toUpperCase());
            List<Color> colors = parseColors(anim.getFireworkColors());
            List<Color> fadeColors = parseColors(anim.getFireworkFadeColors());

            // If every configured colour name is unknown, the lists come back empty. The effect
            // then uses yellow, or orange for the fade, so it still has a colour.
            FireworkEffect effect = FireworkEffect.builder()
                    .with(type)
                    .withColor(colors.isEmpty() ? List.of(Color.YELLOW) : colors)
                    .withFade(fadeColors.isEmpty() ? List.of(Color.ORANGE) : fadeColors)
                    .trail(anim.isFireworkTrail())
                    .flicker(anim.isFireworkFlicker())
                    .build();

            Location loc = player.getLocation().add(0, 1, 0);
            Firework firework = player.getWorld().spawn(loc, Firework.class);
            FireworkMeta meta = firework.getFireworkMeta();
            meta.addEffect(effect);
            meta.setPower(anim.getFireworkPower());
            firework.setFireworkMeta(meta);

            // Auto-detonate after short delay
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (firework.isValid()) {
                        firework.detonate();
                    }
                }
            }.runTaskLater(plugin, 2L);

        } catch (IllegalArgumentException ex) {
            logger.warning("Invalid firework type in config: " + anim.getFireworkType());
        }
    }

    private void showTemporaryBossBar(
            @NotNull Player player,
            @NotNull Reward reward,
            int streak,
            @NotNull AnimationConfig anim
    ) {
        BossBar.Color bbColor;
        try {
            bbColor = BossBar.Color.valueOf(anim.getBossBarColor().toUpperCase());
        } catch (IllegalArgumentException ex) {
            // An unknown colour name falls back to yellow rather than skipping the boss bar.
            bbColor = BossBar.Color.YELLOW;
        }

        BossBar.Overlay bbOverlay;
        try {
            bbOverlay = BossBar.Overlay.valueOf(anim.getBossBarStyle().toUpperCase());
        } catch (IllegalArgumentException ex) {
            // An unknown style name falls back to the plain progress overlay.
            bbOverlay = BossBar.Overlay.PROGRESS;
        }

        // Here any streak of zero or below shows "?". The subtitle treats only -1 that way, so a
        // streak of 0 reads "?" on the bar but "0" in the subtitle.
        String streakStr = streak <= 0 ? "?" : String.valueOf(streak);
        Component title = ComponentBuilder.parse(
                "<gradient:#FFD700:#FFA500><bold>✦ Reward Claimed! Streak: "
                        + streakStr + " days ✦"
        );

        BossBar bossBar = BossBar.bossBar(title, 1.0f, bbColor, bbOverlay);
        player.showBossBar(bossBar);

        int durationTicks = anim.getBossBarDurationTicks();

        // Each tick the bar drains linearly from full. With a duration of 40 ticks, the bar is at
        // 0.5 on tick 20. It is hidden after the run where tick reaches 40, which is 41 runs in
        // all. If the player logs off, the bar is hidden and the task stops early.
        new BukkitRunnable() {
            private int tick = 0;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    player.hideBossBar(bossBar);
                    cancel();
                    return;
                }
                float progress = 1.0f - ((float) tick / durationTicks);
                bossBar.progress(Math.max(0f, progress));
                tick++;
                if (tick > durationTicks) {
                    player.hideBossBar(bossBar);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    @NotNull
    private List<Color> parseColors(@NotNull List<String> colorNames) {
        List<Color> colors = new ArrayList<>();
        for (String name : colorNames) {
            try {
                // Look up a named Color constant such as RED
                Color c = (Color) Color.class.getField(name.toUpperCase()).get(null);
                colors.add(c);
            } catch (Exception ex) {
                logger.warning("Unknown firework color: " + name);
            }
        }
        return colors;
    }
}
