// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {

    final String name;
    World.Environment environment = World.Environment.NORMAL;
    WorldType type = WorldType.NORMAL;
    ChunkGenerator generator;

    /**
     * Bukkit rejects a null name here with IllegalArgumentException; this stub accepts it.
     */
    public WorldCreator(String name) {
        this.name = name;
    }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public WorldCreator type(WorldType type) {
        this.type = type;
        return this;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public World createWorld() {
        return Bukkit.server.createWorld(this);
    }
}
