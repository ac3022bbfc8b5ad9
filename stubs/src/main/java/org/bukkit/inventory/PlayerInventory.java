// Stand-in for the Minecraft server's Bukkit API: contents, armour and off-hand of a player.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

public class PlayerInventory {

    private final String owner;
    private final List<ItemStack> contents = new ArrayList<>();
    private ItemStack[] armour = new ItemStack[4];
    private ItemStack offHand;

    public PlayerInventory(String owner) {
        this.owner = owner;
    }

    public ItemStack[] getContents() {
        return contents.toArray(new ItemStack[0]);
    }

    public void addItem(ItemStack item) {
        contents.add(item);
    }

    public void clear() {
        // Empties only the added items and leaves armour and off-hand as they are, unlike Bukkit,
        // whose clear empties every slot.
        contents.clear();
        Bukkit.getServer().print(owner + " inventory emptied");
    }

    public void setArmorContents(ItemStack[] items) {
        armour = items == null ? new ItemStack[4] : items;
        Bukkit.getServer().print(owner + " armour " + (items == null ? "emptied" : "set"));
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
        Bukkit.getServer().print(owner + " off-hand " + (item == null ? "emptied" : "set"));
    }
}
