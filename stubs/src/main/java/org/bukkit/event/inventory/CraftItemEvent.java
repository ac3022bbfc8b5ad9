// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Recipe;

/**
 * Unlike Bukkit's, not an InventoryClickEvent and not cancellable.
 */
public class CraftItemEvent extends Event {

    private final Entity whoClicked;
    private final Recipe recipe;

    public CraftItemEvent(Entity whoClicked, Recipe recipe) {
        this.whoClicked = whoClicked;
        this.recipe = recipe;
    }

    public Entity getWhoClicked() {
        return whoClicked;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
