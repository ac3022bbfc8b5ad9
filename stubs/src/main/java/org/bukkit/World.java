// Stand-in for the Minecraft server's Bukkit API: a world keeps its blocks, dropped items and time.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    public enum Environment {
        NORMAL
    }

    private final String name;
    private final Map<String, Block> blocks = new ConcurrentHashMap<>();
    private final List<ItemStack> drops = new CopyOnWriteArrayList<>();
    private long time;

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk();
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, position -> new Block(name + " " + position));
    }

    /**
     * Bukkit adds a random offset to the drop point; here the item stays exactly at the given
     * location.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        drops.add(item);
        Bukkit.server.print("item " + item.getType() + " dropped at " + location);
        return new Item(item);
    }
}
