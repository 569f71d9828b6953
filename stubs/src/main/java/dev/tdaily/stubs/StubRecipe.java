// Stand-in server runtime: a recipe known only by its result.
package dev.tdaily.stubs;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

final class StubRecipe implements Recipe {

    private final ItemStack result;

    StubRecipe(ItemStack result) {
        this.result = result.clone();
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
