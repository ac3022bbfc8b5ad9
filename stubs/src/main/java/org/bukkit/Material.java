// Stand-in for the Minecraft server's Bukkit API: the materials that BlockHunter names, and a few for playing.
package org.bukkit;

public enum Material {
    AIR, BEDROCK, BARREL, BUDDING_AMETHYST, DIRT, GRASS_BLOCK, PODZOL, MYCELIUM, SUNFLOWER, COCOA_BEANS,
    LILAC, ROSE_BUSH, IRON_INGOT, NETHER_WART_BLOCK, WARPED_WART_BLOCK, SNIFFER_EGG, LAVA_BUCKET, GLOW_BERRIES,
    BUCKET, WATER_BUCKET, OAK_LOG, OAK_PLANKS, STICK, COBBLESTONE, STONE;

    /** Gives null for a name that this server does not know. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
