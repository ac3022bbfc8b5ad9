// Stand-in for the Minecraft server's Bukkit API: one block of a world.
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Material;

public class Block {

    private final String place;
    private Material type = Material.AIR;

    public Block(String place) {
        this.place = place;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        Bukkit.getServer().print("block " + type + " set at " + place);
    }
}
