// Stand-in for the Minecraft server's Bukkit API: something the server fires to listeners.
package org.bukkit.event;

public abstract class Event {
}
