// Stand-in server runtime: a player's view of a top inventory over their own inventory.
package dev.tdaily.stubs;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class StubInventoryView implements InventoryView {

    private final StubPlayer player;
    private final StubInventory top;

    StubInventoryView(StubPlayer player, StubInventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public Component title() {
        return top.title();
    }

    @Override
    public String getTitle() {
        // Plain text in this stub; the real server keeps the title's colours as legacy codes.
        return Text.plain(top.title());
    }

    StubInventory top() {
        return top;
    }
}
