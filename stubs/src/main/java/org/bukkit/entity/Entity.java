// Stand-in for the Minecraft server's Bukkit API: any being or thing in a world.
package org.bukkit.entity;

public class Entity {
}
