package dev.tdaily.ui.gui;

import dev.tdaily.config.GuiConfig;
import dev.tdaily.model.Reward;
import dev.tdaily.model.RewardBundle;
import dev.tdaily.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static factory methods for creating GUI {@link ItemStack} elements
 * used by the daily calendar and admin dashboard.
 * <p>
 * All items are built using {@link ItemBuilder} to ensure attribute hiding,
 * consistent naming, and clean API usage.
 */
public final class GuiFactory {

    /**
     * The private constructor stops instances being made; this class only holds static factory
     * methods.
     */
    private GuiFactory() {}

    // ---- Border / background ---------------------------------------------

    /**
     * Creates a border filler item based on the GUI config's filler material.
     *
     * @param config the GUI config
     * @return a configured filler pane
     */
    @NotNull
    public static ItemStack filler(@NotNull GuiConfig config) {
        // A missing, blank or unknown material name from the config falls back to the hard-coded
        // pane, so a bad config value never stops the item from being built.
        Material mat = safeMaterial(config.getFillerMaterial(), Material.BLACK_STAINED_GLASS_PANE);
        return ItemBuilder.filler(mat);
    }

    /**
     * Creates a fallback filler using the given material.
     *
     * @param material the filler material
     * @return a filler pane
     */
    @NotNull
    public static ItemStack filler(@NotNull Material material) {
        return ItemBuilder.filler(material);
    }

    // ---- Day cell items --------------------------------------------------

    /**
     * Creates the item for a claimed day.
     *
     * @param config the GUI config
     * @param day    the cycle day number
     * @param reward the reward that was claimed
     * @return the claimed day item
     */
    @NotNull
    public static ItemStack claimedDay(@NotNull GuiConfig config, int day,
                                        @NotNull Reward reward) {
        Material border = safeMaterial(config.getClaimedMaterial(), Material.LIME_STAINED_GLASS_PANE);
        return new ItemBuilder(border)
                .name("<green><bold>✔ Day " + day + " — Claimed!")
                .lore("<gray>You claimed this reward.", " ")
                .appendLore(buildRewardSummary(reward))
                .hideFlags()
                .build();
    }

    /**
     * Creates the item for a missed day.
     *
     * @param config the GUI config
     * @param day    the cycle day number
     * @return the missed day item
     */
    @NotNull
    public static ItemStack missedDay(@NotNull GuiConfig config, int day) {
        Material border = safeMaterial(config.getMissedMaterial(), Material.RED_STAINED_GLASS_PANE);
        return new ItemBuilder(border)
                .name("<red><bold>✖ Day " + day + " — Missed")
                .lore("<gray>You missed this reward.")
                .hideFlags()
                .build();
    }

    /**
     * Creates the item for a future (not yet available) day.
     *
     * @param config the GUI config
     * @param day    the cycle day number
     * @param reward the upcoming reward
     * @return the future day item
     */
    @NotNull
    public static ItemStack futureDay(@NotNull GuiConfig config, int day,
                                       @NotNull Reward reward) {
        Material border = safeMaterial(config.getFutureMaterial(), Material.GRAY_STAINED_GLASS_PANE);
        return new ItemBuilder(border)
                .name("<gray>Day " + day)
                .lore("<dark_gray>Not yet available.", " ")
                .appendLore(buildRewardSummary(reward))
                .hideFlags()
                .build();
    }

    /**
     * Creates the item for the current day that is claimable.
     *
     * @param reward the reward for today
     * @param day    the cycle day number
     * @param streak the current streak
     * @return the current day item
     */
    @NotNull
    public static ItemStack currentDay(@NotNull Reward reward, int day, int streak) {
        // The claimable cell uses the reward's own icon and a glow, which makes it stand out from
        // the pane-based cells around it.
        return new ItemBuilder(reward.getIcon())
                .name("<gradient:#FFD700:#FFA500><bold>✦ Day " + day + " — CLAIM NOW!")
                .lore(buildRewardLore(reward, streak))
                .glowing(true)
                .hideFlags()
                .build();
    }

    /**
     * Creates the item for the current day that has already been claimed.
     *
     * @param reward the reward that was claimed today
     * @param day    the cycle day number
     * @return the claimed current day item
     */
    @NotNull
    public static ItemStack currentDayClaimed(@NotNull Reward reward, int day) {
        // The material is fixed here and does not come from the config's claimed material, and no
        // reward details are shown.
        return new ItemBuilder(Material.LIME_STAINED_GLASS_PANE)
                .name("<green><bold>✔ Day " + day + " — Claimed Today!")
                .lore("<gray>You've already claimed today's reward.",
                      "<gray>Come back tomorrow!")
                .hideFlags()
                .build();
    }

    /**
     * Creates the item for a milestone day.
     *
     * @param config the GUI config
     * @param day    the cycle day number
     * @param reward the milestone reward
     * @param claimed whether the player has claimed this milestone
     * @return the milestone day item
     */
    @NotNull
    public static ItemStack milestoneDay(@NotNull GuiConfig config, int day,
                                          @NotNull Reward reward, boolean claimed) {
        Material border = safeMaterial(config.getMilestoneMaterial(), Material.PURPLE_STAINED_GLASS_PANE);
        // A claimed milestone's title does not include the day number; only the unclaimed title
        // shows it.
        String status = claimed ? "<green><bold>✔ MILESTONE — Claimed!" : "<gold><bold>⭐ MILESTONE — Day " + day;

        // Passing -1 marks the streak as not applicable; buildRewardLore does not read its streak
        // argument anyway.
        return new ItemBuilder(border)
                .name(status)
                .lore(buildRewardLore(reward, -1))
                .glowing(!claimed)
                .hideFlags()
                .build();
    }

    // ---- Navigation buttons ----------------------------------------------

    /**
     * Creates the "next page" navigation button.
     *
     * @param config   the GUI config
     * @param nextPage the next page index
     * @return the next page button
     */
    @NotNull
    public static ItemStack nextPage(@NotNull GuiConfig config, int nextPage) {
        Material mat = safeMaterial(config.getNextPageMaterial(), Material.ARROW);
        // Page indices are 0-based, so the label adds one: nextPage 1 is shown as "Page 2".
        return new ItemBuilder(mat)
                .name("<yellow><bold>→ Next Page")
                .lore("<gray>Page " + (nextPage + 1))
                .hideFlags()
                .build();
    }

    /**
     * Creates the "previous page" navigation button.
     *
     * @param config   the GUI config
     * @param prevPage the previous page index
     * @return the prev page button
     */
    @NotNull
    public static ItemStack prevPage(@NotNull GuiConfig config, int prevPage) {
        Material mat = safeMaterial(config.getPrevPageMaterial(), Material.ARROW);
        return new ItemBuilder(mat)
                .name("<yellow><bold>← Previous Page")
                .lore("<gray>Page " + (prevPage + 1))
                .hideFlags()
                .build();
    }

    /**
     * Creates the close button.
     *
     * @param config the GUI config
     * @return the close button
     */
    @NotNull
    public static ItemStack closeButton(@NotNull GuiConfig config) {
        Material mat = safeMaterial(config.getCloseMaterial(), Material.BARRIER);
        return new ItemBuilder(mat)
                .name("<red><bold>✖ Close")
                .lore("<gray>Click to close this menu.")
                .hideFlags()
                .build();
    }

    // ---- Info items ------------------------------------------------------

    /**
     * Creates the player statistics info item.
     *
     * @param currentStreak current streak
     * @param longestStreak longest streak
     * @param totalClaimed  total claims
     * @return the player info item
     */
    @NotNull
    public static ItemStack playerInfo(int currentStreak, int longestStreak, int totalClaimed) {
        return new ItemBuilder(Material.PLAYER_HEAD)
                .name("<gradient:#FFD700:#FFA500><bold>Your Statistics")
                .lore(
                        " ",
                        "<gray>🔥 Current Streak: <gold>" + currentStreak + " days",
                        "<gray>⭐ Longest Streak: <gold>" + longestStreak + " days",
                        "<gray>✔ Total Claimed: <green>" + totalClaimed,
                        " "
                )
                .hideFlags()
                .build();
    }

    /**
     * Creates the reward history button.
     *
     * @return the history button
     */
    @NotNull
    public static ItemStack historyButton() {
        return new ItemBuilder(Material.BOOK)
                .name("<gradient:#9B59B6:#3498DB><bold>📜 Reward History")
                .lore("<gray>View your reward history.")
                .hideFlags()
                .build();
    }

    /**
     * Creates the missions button.
     *
     * @return the missions button
     */
    @NotNull
    public static ItemStack missionsButton() {
        return new ItemBuilder(Material.IRON_SWORD)
                .name("<gradient:#E74C3C:#C0392B><bold>⚔ Daily Missions")
                .lore("<gray>View your daily missions.")
                .hideFlags()
                .build();
    }

    /**
     * Creates the reward preview button.
     *
     * @return the preview button
     */
    @NotNull
    public static ItemStack previewButton() {
        return new ItemBuilder(Material.ENDER_EYE)
                .name("<gradient:#2ECC71:#1ABC9C><bold>🔮 Reward Preview")
                .lore("<gray>Preview upcoming rewards.")
                .hideFlags()
                .build();
    }

    // ---- Editor items ----------------------------------------------------

    /**
     * Creates the "Create New Reward" button for the editor.
     *
     * @return the create button
     */
    @NotNull
    public static ItemStack editorCreateButton() {
        return new ItemBuilder(Material.EMERALD)
                .name("<green><bold>+ Create New Reward")
                .lore("<gray>Create a new reward entry.")
                .hideFlags()
                .build();
    }

    /**
     * Creates the "Edit Reward" button for the editor.
     *
     * @return the edit button
     */
    @NotNull
    public static ItemStack editorEditButton() {
        return new ItemBuilder(Material.WRITABLE_BOOK)
                .name("<yellow><bold>✏ Edit Reward")
                .lore("<gray>Edit the selected reward.")
                .hideFlags()
                .build();
    }

    /**
     * Creates the "Delete Reward" button for the editor.
     *
     * @return the delete button
     */
    @NotNull
    public static ItemStack editorDeleteButton() {
        return new ItemBuilder(Material.RED_DYE)
                .name("<red><bold>✖ Delete Reward")
                .lore("<gray>Delete the selected reward.", "<red>This cannot be undone!")
                .hideFlags()
                .build();
    }

    /**
     * Creates the "Save" button for the editor.
     *
     * @return the save button
     */
    @NotNull
    public static ItemStack editorSaveButton() {
        return new ItemBuilder(Material.LIME_DYE)
                .name("<green><bold>✔ Save Changes")
                .lore("<gray>Save all changes to rewards.yml.")
                .hideFlags()
                .build();
    }

    /**
     * Creates a reward entry item for the editor list.
     *
     * @param reward the reward definition
     * @return the reward entry item
     */
    @NotNull
    public static ItemStack editorRewardEntry(@NotNull Reward reward) {
        // The reward's own lore comes first and the editor details are added after it.
        return new ItemBuilder(reward.getIcon())
                .name(reward.getDisplayName())
                .lore(reward.getLore())
                .appendLore(
                        " ",
                        "<gray>ID: <white>" + reward.getId(),
                        "<gray>Day: <white>" + reward.getDay(),
                        reward.isMilestone() ? "<gold>⭐ Milestone Reward" : "",
                        " ",
                        "<yellow>Left-click to select",
                        "<red>Right-click to delete"
                )
                .hideFlags()
                .build();
    }

    // ---- Utility ---------------------------------------------------------

    /**
     * Builds a concise reward summary from the reward definition, one lore line a part.
     *
     * @param reward the reward
     * @return the summary lines
     */
    @NotNull
    private static String[] buildRewardSummary(@NotNull Reward reward) {
        StringBuilder sb = new StringBuilder();
        RewardBundle bundle = reward.getBundle();
        // Each part starts with a newline; trim removes the leading one and the rest split the
        // parts into lore lines.
        if (!bundle.getItems().isEmpty()) sb.append("\n<gray>📦 ").append(bundle.getItems().size()).append(" item(s)");
        // The money value is cast to long, so any fractional part is dropped: 12.99 is shown as
        // $12.
        if (bundle.getMoney() > 0)        sb.append("\n<green>💰 $").append((long) bundle.getMoney());
        if (bundle.getXpLevels() > 0)     sb.append("\n<aqua>⚡ ").append(bundle.getXpLevels()).append(" XP Level(s)");
        // When the bundle has no items, money or XP, the string stays empty and the placeholder
        // line is returned instead.
        return sb.toString().isBlank() ? new String[] {"<gray>No reward info"} : sb.toString().trim().split("\n");
    }

    /**
     * Builds a rich reward lore list for a reward item.
     * Uses only MiniMessage — no legacy color codes.
     *
     * @param reward      the reward
     * @param currentStreak the player's current streak, or -1 if not applicable
     * @return lore lines with MiniMessage formatting
     */
    @NotNull
    private static List<String> buildRewardLore(@NotNull Reward reward, int currentStreak) {
        // The list is copied so that adding lines never changes the reward's own lore list.
        List<String> lore = new ArrayList<>(reward.getLore());
        RewardBundle bundle = reward.getBundle();

        // The blank separator line is only added when there is lore above it, so lore with no
        // reward description does not start with an empty line.
        if (!lore.isEmpty()) lore.add(" ");

        if (bundle.getMoney() > 0) {
            lore.add("<green>💰 $" + (long) bundle.getMoney());
        }
        if (bundle.getXpLevels() > 0) {
            lore.add("<aqua>⚡ " + bundle.getXpLevels() + " XP Level(s)");
        }
        if (!bundle.getItems().isEmpty()) {
            lore.add("<gray>📦 " + bundle.getItems().size() + " item(s)");
        }

        return lore;
    }

    private static @NotNull Material safeMaterial(@Nullable String name, @NotNull Material fallback) {
        if (name == null || name.isBlank()) return fallback;
        // matchMaterial accepts names in a relaxed form, such as lower case; a name it does not
        // recognise returns null and the fallback is used.
        Material mat = Material.matchMaterial(name);
        return mat != null ? mat : fallback;
    }
}
