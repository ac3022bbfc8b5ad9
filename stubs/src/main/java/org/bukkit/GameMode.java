// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

public enum GameMode {
    /**
     * Bukkit also has CREATIVE, ADVENTURE and SPECTATOR.
     */
    SURVIVAL
}
