/*
 * Lets a player with tdaily.admin browse every defined reward 36 to a page, pick one, and edit the
 * rewards YAML in memory through the bottom-row buttons. open() renders the page, plus controls
 * for the reward selected in GuiSessionManager, and registers an EDITOR session so that clicks
 * route back here. handleClick() applies an edit to the raw YAML held by RewardDefinitionManager,
 * reparses it, and reopens the same page so the view shows the change. Edits reach disk only when
 * Save is clicked, which writes the file and then reloads it.
 */
package dev.tdaily.ui.gui;

import dev.tdaily.config.GuiConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.manager.RewardDefinitionManager;
import dev.tdaily.model.Reward;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.ItemBuilder;
import dev.tdaily.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Administrative GUI editor for modifying, adding, and deleting rewards directly in rewards.yml.
 */
public final class RewardEditorGui {
    /**
     * Rewards fill slots 0 to 35, the row from 36 to 44 stays filler, and the controls sit on the
     * bottom row from 45 to 53.
     */
    private static final int ITEMS_PER_PAGE = 36; // Slots 0-35
    /**
     * Maps a position within a page to its inventory slot; open() and handleClick() both index it,
     * so a click finds the reward under the slot it was drawn in.
     */
    private static final int[] REWARD_SLOTS = computeRewardSlots();

    // Bottom slot controls
    private static final int SLOT_BACK = 45;
    private static final int SLOT_MILESTONE = 46;
    private static final int SLOT_SET_ICON = 47;
    private static final int SLOT_DUPLICATE = 48;
    private static final int SLOT_DELETE = 49;
    private static final int SLOT_CREATE = 50;
    private static final int SLOT_SAVE = 52;
    private static final int SLOT_CLOSE = 53;

    private final TDailyConfig config;
    /**
     * Source of both the parsed Reward list shown on the page and the raw YAML that the edit
     * buttons change.
     */
    private final RewardDefinitionManager rewardDefinitionManager;
    private final GuiSessionManager sessionManager;

    public RewardEditorGui(
        @NotNull final TDailyConfig config,
        @NotNull final RewardDefinitionManager rewardDefinitionManager,
        @NotNull final GuiSessionManager sessionManager
    ) {
        this.config = config;
        this.rewardDefinitionManager = rewardDefinitionManager;
        this.sessionManager = sessionManager;
    }

    /**
     * Builds a fresh inventory on every call instead of updating the open one, which is why every
     * edit in handleClick ends by calling this again.
     */
    public void open(@NotNull final Player player, final int page) {
        // The permission is checked here, so the redraw after each edit checks it again.
        if (!player.hasPermission("tdaily.admin")) {
            player.sendMessage(ComponentBuilder.parse("<red>You don't have permission to access the reward editor."));
            return;
        }

        final GuiConfig guiCfg = config.getGui();
        final Inventory inv = Bukkit.createInventory(
            null, 54,
            ComponentBuilder.parse(guiCfg.getEditorTitle())
        );

        // Fill background
        final ItemStack filler = GuiFactory.filler(guiCfg);
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        // Populate reward slots
        final List<Reward> rewards = new ArrayList<>(rewardDefinitionManager.getAllRewards());
        // Slices the list for the page: page 1 covers indices 36 to 71, and with 50 rewards the
        // end is clamped to 50, giving 14 entries; a page past the end shows no rewards.
        final int from = page * ITEMS_PER_PAGE;
        final int to = Math.min(from + ITEMS_PER_PAGE, rewards.size());
        final List<Reward> pageRewards = from < rewards.size() ? rewards.subList(from, to) : List.of();

        for (int i = 0; i < REWARD_SLOTS.length && i < pageRewards.size(); i++) {
            final Reward r = pageRewards.get(i);
            inv.setItem(REWARD_SLOTS[i], GuiFactory.editorRewardEntry(r));
        }

        // Selected reward focus
        final String selectedId = sessionManager.getEditorSelection(player);
        // A selection whose reward was deleted or no longer parses resolves to null, and the gray
        // placeholders are shown instead of live buttons.
        final Reward selected = selectedId != null ? rewardDefinitionManager.getRewardById(selectedId) : null;

        if (selected != null) {
            // Milestone toggle
            inv.setItem(SLOT_MILESTONE, new ItemBuilder(Material.PURPLE_CONCRETE)
                .name("<light_purple><bold>⭐ Toggle Milestone")
                .lore("<gray>Current: <white>" + (selected.isMilestone() ? "YES" : "NO"), " ", "<yellow>Click to toggle milestone state.")
                .hideFlags().build());

            // Icon set
            inv.setItem(SLOT_SET_ICON, new ItemBuilder(Material.ITEM_FRAME)
                .name("<yellow><bold>🖼 Set Icon from Hand")
                .lore("<gray>Current: <white>" + selected.getIcon().name(), " ", "<yellow>Click to set this reward's icon", "<yellow>to the item in your hand.")
                .hideFlags().build());

            // Duplicate
            inv.setItem(SLOT_DUPLICATE, new ItemBuilder(Material.BOOK)
                .name("<green><bold>📋 Duplicate Reward")
                .lore("<gray>Create an identical copy of", "<gray>this reward for the next day.", " ", "<yellow>Click to duplicate.")
                .hideFlags().build());

            // Delete
            inv.setItem(SLOT_DELETE, GuiFactory.editorDeleteButton());
        } else {
            // Placeholders sit in the same slots as the live buttons, so their clicks still reach
            // handleClick, which returns early when nothing is selected.
            inv.setItem(SLOT_MILESTONE, new ItemBuilder(Material.GRAY_CONCRETE)
                .name("<dark_gray>Select a reward to edit milestone").hideFlags().build());
            inv.setItem(SLOT_SET_ICON, new ItemBuilder(Material.GRAY_CONCRETE)
                .name("<dark_gray>Select a reward to edit icon").hideFlags().build());
            inv.setItem(SLOT_DUPLICATE, new ItemBuilder(Material.GRAY_CONCRETE)
                .name("<dark_gray>Select a reward to duplicate").hideFlags().build());
            inv.setItem(SLOT_DELETE, new ItemBuilder(Material.GRAY_CONCRETE)
                .name("<dark_gray>Select a reward to delete").hideFlags().build());
        }

        // Global controls
        inv.setItem(SLOT_BACK, new ItemBuilder(Material.ARROW)
            .name("<gray>← Back to Dashboard")
            .hideFlags().build());
        inv.setItem(SLOT_CREATE, GuiFactory.editorCreateButton());
        inv.setItem(SLOT_SAVE, GuiFactory.editorSaveButton());
        inv.setItem(SLOT_CLOSE, GuiFactory.closeButton(guiCfg));

        // The page is stored before the session opens, so handleClick can read it back to map a
        // slot to a reward index and redraw the same page.
        sessionManager.setEditorPage(player, page);
        sessionManager.openSession(player, GuiSessionManager.GuiType.EDITOR, inv);
        player.openInventory(inv);
        SoundUtil.playClick(player);
    }

    /**
     * Reads the selection, page and raw YAML once; each edit case changes that YAML, calls
     * reparse() so the parsed rewards match it, then calls open() to redraw.
     */
    public void handleClick(@NotNull final Player player, final int slot) {
        final String selectedId = sessionManager.getEditorSelection(player);
        final int page = sessionManager.getEditorPage(player);
        final YamlConfiguration yaml = rewardDefinitionManager.getRawConfig();

        switch (slot) {
            // Only clears the selection; no redraw happens in this case.
            case SLOT_BACK -> sessionManager.setEditorSelection(player, null); // Deselect
            case SLOT_CLOSE -> player.closeInventory();
            case SLOT_MILESTONE -> {
                if (selectedId == null) return;
                // A reward with no milestone key counts as false, so the first toggle writes true.
                final boolean current = yaml.getBoolean(selectedId + ".milestone", false);
                yaml.set(selectedId + ".milestone", !current);
                // Each edit re-parses the in-memory YAML so that size(), getAllRewards() and the
                // refreshed GUI read the changed YAML.
                rewardDefinitionManager.reparse();
                player.sendMessage(ComponentBuilder.parse("<green>✔ Toggled milestone status for " + selectedId));
                open(player, page); // Refresh GUI
            }
            case SLOT_SET_ICON -> {
                if (selectedId == null) return;
                final ItemStack hand = player.getInventory().getItemInMainHand();
                // An empty main hand reports AIR, which is rejected so the icon is never set to
                // air.
                if (hand.getType() == Material.AIR) {
                    player.sendMessage(ComponentBuilder.parse("<red>✖ You must be holding an item in your main hand to set the icon."));
                    return;
                }
                // Only the material name is stored; the held item's name, lore and other data are
                // not copied.
                yaml.set(selectedId + ".icon", hand.getType().name());
                rewardDefinitionManager.reparse();
                player.sendMessage(ComponentBuilder.parse("<green>✔ Set icon for " + selectedId + " to " + hand.getType().name()));
                open(player, page); // Refresh GUI
            }
            case SLOT_DUPLICATE -> {
                if (selectedId == null) return;
                final ConfigurationSection sec = yaml.getConfigurationSection(selectedId);
                if (sec == null) return;

                // Next ID from the highest day defined, so no existing reward is replaced
                int nextDay = rewardDefinitionManager.getAllRewards().stream().mapToInt(Reward::getDay).max().orElse(0) + 1;
                String nextId = "day-" + nextDay;

                // Copy section values
                yaml.set(nextId, null);
                // getKeys(true) walks nested keys too, so values inside sub-sections such as the
                // bundle are copied under their full paths.
                for (final String key : sec.getKeys(true)) {
                    yaml.set(nextId + "." + key, sec.get(key));
                }
                // The copied display name would still name the source day, so it is rewritten to
                // name the new day.
                yaml.set(nextId + ".display-name", "<yellow>Day " + nextDay + " Reward");

                rewardDefinitionManager.reparse();
                // Selecting the copy makes the live buttons act on it as soon as the page is
                // redrawn.
                sessionManager.setEditorSelection(player, nextId);
                player.sendMessage(ComponentBuilder.parse("<green>✔ Duplicated " + selectedId + " as " + nextId));
                open(player, page);
            }
            case SLOT_DELETE -> {
                if (selectedId == null) return;
                // Setting the section to null removes the reward and all its keys; the selection
                // is cleared below because it would point at nothing.
                yaml.set(selectedId, null);
                rewardDefinitionManager.reparse();
                sessionManager.setEditorSelection(player, null);
                player.sendMessage(ComponentBuilder.parse("<red>✔ Deleted reward " + selectedId));
                open(player, page);
            }
            case SLOT_CREATE -> {
                // For example, with days 1 to 7 defined this writes day-8, the day after the
                // highest.
                int nextDay = rewardDefinitionManager.getAllRewards().stream().mapToInt(Reward::getDay).max().orElse(0) + 1;
                String newId = "day-" + nextDay;
                // Writes a default template, a chest icon, no milestone, one lore line and a
                // bundle of 100.0 money and 1 XP, which the admin can then edit with the other
                // buttons.
                yaml.set(newId + ".display-name", "<yellow>Day " + nextDay + " Reward");
                yaml.set(newId + ".icon", "CHEST");
                yaml.set(newId + ".milestone", false);
                yaml.set(newId + ".lore", List.of("<gray>Claim your daily reward!"));
                yaml.set(newId + ".bundle.money", 100.0);
                yaml.set(newId + ".bundle.xp", 1);

                rewardDefinitionManager.reparse();
                // The new template is selected so that its icon, milestone and delete controls are
                // live right away.
                sessionManager.setEditorSelection(player, newId);
                player.sendMessage(ComponentBuilder.parse("<green>✔ Created new reward template " + newId));
                open(player, page);
            }
            case SLOT_SAVE -> {
                // saveToFile reports success as a boolean; only on success is the file reloaded,
                // and the page is redrawn either way so the player stays in the editor.
                if (rewardDefinitionManager.saveToFile()) {
                    player.sendMessage(ComponentBuilder.parse("<green>✔ Successfully saved all changes to rewards.yml"));
                    rewardDefinitionManager.reload();
                } else {
                    player.sendMessage(ComponentBuilder.parse("<red>✖ Failed to save rewards.yml. Check console."));
                }
                open(player, page);
            }
            default -> {
                // Check if slot corresponds to an item entry
                for (int i = 0; i < REWARD_SLOTS.length; i++) {
                    // Slots outside 0 to 35, such as the filler row or the empty slot 51, match no
                    // entry and do nothing.
                    if (REWARD_SLOTS[i] == slot) {
                        final List<Reward> rewards = new ArrayList<>(rewardDefinitionManager.getAllRewards());
                        // For example, slot 5 on page 1 gives index 36 + 5 = 41; the list is built
                        // from getAllRewards the same way open() builds it, so the index lands on
                        // the reward drawn in that slot.
                        final int rewardIdx = (page * ITEMS_PER_PAGE) + i;
                        // A click on a filler slot after the last reward of a page is ignored.
                        if (rewardIdx < rewards.size()) {
                            Reward r = rewards.get(rewardIdx);
                            sessionManager.setEditorSelection(player, r.getId());
                            open(player, page); // Refresh to show the selected reward's controls
                            SoundUtil.playClick(player);
                        }
                        // Ends the search at the matching slot whether or not a reward was there.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Identity mapping: page position i sits in slot i, giving slots 0 to 35.
     */
    private static int[] computeRewardSlots() {
        final int[] slots = new int[ITEMS_PER_PAGE];
        for (int i = 0; i < ITEMS_PER_PAGE; i++) {
            slots[i] = i;
        }
        return slots;
    }
}
