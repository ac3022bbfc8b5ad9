/*
 * Feeds the materials a player obtains into the collection repository. The join handler scans the
 * whole inventory, and separate handlers cover pickups, crafting, furnace output and both bucket
 * actions. Each handler only forwards the player's UUID, name and material. Duplicate checks,
 * storage and the new-item message happen asynchronously inside addItemIfNew, so a handler never
 * waits on the database.
 */
package de.dordeto.blockhunter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {

    private final PlayerCollectionRepository repository;

    public PlayerListener(PlayerCollectionRepository repository) {
        this.repository = repository;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Beim Join alle Items des Spielers auf Neuheit prüfen (wichtig fürs initiale Sammeln)
        for (ItemStack item : player.getInventory().getContents()) {
            // Empty slots come back as null and are skipped. Each non-empty slot queues its own
            // async task, and repeated materials are filtered out there.
            if (item != null) {
                repository.addItemIfNew(player.getUniqueId(), player.getName(), item.getType());
            }
        }

        // Spieler informieren, wie viele Items er schon hat
        repository.getCollectedItemCount(player.getUniqueId(),
                count -> player.sendMessage("§aDu hast §e" + count + " §averschiedene Items gesammelt!"));
    }

    @EventHandler
    public void onPlayerPickup(EntityPickupItemEvent event) {
        // Only players are tracked; other entities that pick up items, such as mobs, are ignored.
        if (!(event.getEntity() instanceof Player player)) return;

        repository.addItemIfNew(player.getUniqueId(), player.getName(), event.getItem().getItemStack().getType());
    }

    @EventHandler
    public void onItemCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // The recipe's result type is recorded, so crafting several at once with a shift-click
        // still records one material.
        ItemStack result = event.getRecipe().getResult();
        repository.addItemIfNew(player.getUniqueId(), player.getName(), result.getType());
    }

    @EventHandler
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        Player player = event.getPlayer();
        Material result = event.getItemType();
        // AIR is skipped so an empty extraction never becomes a collected item.
        if (result == Material.AIR) return;

        repository.addItemIfNew(player.getUniqueId(), player.getName(), result);
    }

    @EventHandler
    public void onBucketFill(PlayerBucketFillEvent event) {
        Player player = event.getPlayer();
        // getItemStack is the item left in hand after filling, for example WATER_BUCKET, so the
        // filled bucket is what gets recorded.
        Material filledBucket = event.getItemStack().getType();
        repository.addItemIfNew(player.getUniqueId(), player.getName(), filledBucket);
    }

    @EventHandler
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();
        // This is the item left in hand after emptying, for example BUCKET after pouring out lava.
        Material usedBucket = event.getItemStack().getType();
        repository.addItemIfNew(player.getUniqueId(), player.getName(), usedBucket);
    }
}
