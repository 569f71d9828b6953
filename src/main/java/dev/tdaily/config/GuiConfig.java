/*
 * Reads GUI settings once into final fields: six inventory titles written as tag markup strings, a
 * filler material name, and eight icon material names. The titles and the filler are read straight
 * from the section, while the icons come from an "icons" subsection, and when that subsection is
 * missing every icon takes its default. Everything stays a raw string, so parsing the title markup
 * and resolving material names into items is left to the callers, and bad names are not caught
 * here.
 */
package dev.tdaily.config;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

/**
 * Typed accessor for the GUI configuration section.
 */
public final class GuiConfig {

    /**
     * Titles are kept unparsed, including tags such as gradient and bold, and symbols that the
     * inventory view has to be able to render.
     */
    private final String calendarTitle;
    private final String historyTitle;
    private final String previewTitle;
    private final String missionsTitle;
    private final String dashboardTitle;
    private final String editorTitle;

    /**
     * Material names are stored as text; whether they name a real item is only found out where
     * they are used.
     */
    private final String fillerMaterial;
    private final String claimedMaterial;
    private final String missedMaterial;
    private final String futureMaterial;
    private final String currentMaterial;
    private final String milestoneMaterial;
    private final String nextPageMaterial;
    private final String prevPageMaterial;
    private final String closeMaterial;

    public GuiConfig(@NotNull ConfigurationSection section) {
        // A missing title key falls back to the markup default given beside it; a title set in the
        // file replaces that default entirely, tags included.
        this.calendarTitle = section.getString("calendar-title",
                "<gradient:#FFD700:#FFA500><bold>✦ Daily Rewards ✦</bold></gradient>");
        this.historyTitle = section.getString("history-title",
                "<gradient:#9B59B6:#3498DB><bold>📜 Reward History</bold></gradient>");
        this.previewTitle = section.getString("preview-title",
                "<gradient:#2ECC71:#1ABC9C><bold>🔮 Reward Preview</bold></gradient>");
        this.missionsTitle = section.getString("missions-title",
                "<gradient:#E74C3C:#C0392B><bold>⚔ Daily Missions</bold></gradient>");
        this.dashboardTitle = section.getString("dashboard-title",
                "<gradient:#E67E22:#D35400><bold>⚙ Admin Dashboard</bold></gradient>");
        this.editorTitle = section.getString("editor-title",
                "<gradient:#8E44AD:#6C3483><bold>✏ Reward Editor</bold></gradient>");

        // The filler is read from the section root rather than from icons, so it keeps a
        // configured value even when the icons subsection is missing.
        this.fillerMaterial = section.getString("filler-material", "BLACK_STAINED_GLASS_PANE");

        // Icon materials for the day states (claimed, missed, future, current and milestone) and
        // for the navigation and close buttons.
        ConfigurationSection icons = section.getConfigurationSection("icons");
        if (icons != null) {
            this.claimedMaterial = icons.getString("claimed-material", "LIME_STAINED_GLASS_PANE");
            this.missedMaterial = icons.getString("missed-material", "RED_STAINED_GLASS_PANE");
            this.futureMaterial = icons.getString("future-material", "GRAY_STAINED_GLASS_PANE");
            this.currentMaterial = icons.getString("current-material", "YELLOW_STAINED_GLASS_PANE");
            this.milestoneMaterial = icons.getString("milestone-material", "PURPLE_STAINED_GLASS_PANE");
            // Next and previous page both default to ARROW, so the two buttons share a material
            // unless one of them is configured.
            this.nextPageMaterial = icons.getString("next-page-material", "ARROW");
            this.prevPageMaterial = icons.getString("prev-page-material", "ARROW");
            this.closeMaterial = icons.getString("close-material", "BARRIER");
        } else {
            // This fallback repeats the per-key defaults above, so a change to one default has to
            // be made in both places to keep the two paths in agreement.
            this.claimedMaterial = "LIME_STAINED_GLASS_PANE";
            this.missedMaterial = "RED_STAINED_GLASS_PANE";
            this.futureMaterial = "GRAY_STAINED_GLASS_PANE";
            this.currentMaterial = "YELLOW_STAINED_GLASS_PANE";
            this.milestoneMaterial = "PURPLE_STAINED_GLASS_PANE";
            this.nextPageMaterial = "ARROW";
            this.prevPageMaterial = "ARROW";
            this.closeMaterial = "BARRIER";
        }
    }

    public @NotNull String getCalendarTitle() {
        return calendarTitle;
    }

    public @NotNull String getHistoryTitle() {
        return historyTitle;
    }

    public @NotNull String getPreviewTitle() {
        return previewTitle;
    }

    public @NotNull String getMissionsTitle() {
        return missionsTitle;
    }

    public @NotNull String getDashboardTitle() {
        return dashboardTitle;
    }

    public @NotNull String getEditorTitle() {
        return editorTitle;
    }

    public @NotNull String getFillerMaterial() {
        return fillerMaterial;
    }

    public @NotNull String getClaimedMaterial() {
        return claimedMaterial;
    }

    public @NotNull String getMissedMaterial() {
        return missedMaterial;
    }

    public @NotNull String getFutureMaterial() {
        return futureMaterial;
    }

    public @NotNull String getCurrentMaterial() {
        return currentMaterial;
    }

    public @NotNull String getMilestoneMaterial() {
        return milestoneMaterial;
    }

    public @NotNull String getNextPageMaterial() {
        return nextPageMaterial;
    }

    public @NotNull String getPrevPageMaterial() {
        return prevPageMaterial;
    }

    public @NotNull String getCloseMaterial() {
        return closeMaterial;
    }
}
