// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Bukkit's also carries block, amount and experience.
 */
public class FurnaceExtractEvent extends PlayerEvent {

    private final Material itemType;

    public FurnaceExtractEvent(Player player, Material itemType) {
        super(player);
        this.itemType = itemType;
    }

    public Material getItemType() {
        return itemType;
    }
}
