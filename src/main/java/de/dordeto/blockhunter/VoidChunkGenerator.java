package de.dordeto.blockhunter;

import org.bukkit.generator.ChunkGenerator;

/**
 * Generates no terrain, so an event world holds only what BlockHunter places in it.
 */
public class VoidChunkGenerator extends ChunkGenerator {
}
