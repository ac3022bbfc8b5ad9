// Stand-in for the Minecraft server's Bukkit API: by default a generator generates nothing.
package org.bukkit.generator;

public abstract class ChunkGenerator {
}
