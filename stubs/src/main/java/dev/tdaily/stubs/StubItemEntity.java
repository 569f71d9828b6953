// Stand-in server runtime: an item stack lying in the world.
package dev.tdaily.stubs;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

final class StubItemEntity extends StubEntity implements Item {

    private final ItemStack stack;

    StubItemEntity(StubWorld world, Location location, ItemStack stack) {
        super(EntityType.ITEM, world, location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }
}
