// Stand-in for the Minecraft server's Bukkit API: a world here has no chunks to load.
package org.bukkit;

public class Chunk {

    public boolean load() {
        return true;
    }
}
