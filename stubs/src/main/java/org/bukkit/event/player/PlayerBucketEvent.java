// Stand-in for the Minecraft server's Bukkit API: getItemStack is the bucket held after the action.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class PlayerBucketEvent extends PlayerEvent {

    private final ItemStack itemStack;

    protected PlayerBucketEvent(Player player, ItemStack itemStack) {
        super(player);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
