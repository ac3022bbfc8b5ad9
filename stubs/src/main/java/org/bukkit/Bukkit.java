// Stand-in for the Minecraft server's Bukkit API: static access to the running Server.
package org.bukkit;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }

    public static World getWorld(String name) {
        return server.worlds.get(name);
    }

    /**
     * Ignores save; Bukkit saves the chunks first when it is true.
     */
    public static boolean unloadWorld(World world, boolean save) {
        return server.unloadWorld(world);
    }

    public static File getWorldContainer() {
        return server.folder;
    }

    public static Logger getLogger() {
        return server.logger;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static Player getPlayer(String name) {
        return server.players.get(name);
    }
}
