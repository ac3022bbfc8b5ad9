// Stand-in for the Minecraft server's Bukkit API: an offline-mode player whose changes are printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory;
    private Location location;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
        inventory = new PlayerInventory(name);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Location getLocation() {
        return location;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Always true; Bukkit gives false when its PlayerTeleportEvent is cancelled.
     */
    public boolean teleport(Location location) {
        this.location = location;
        Bukkit.getServer().print(name + " teleported to " + location);
        return true;
    }

    /**
     * Only printed; Bukkit stores the mode and fires PlayerGameModeChangeEvent.
     */
    public void setGameMode(GameMode mode) {
        Bukkit.getServer().print(name + " game mode " + mode);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }
}
