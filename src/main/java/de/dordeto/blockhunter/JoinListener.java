package de.dordeto.blockhunter;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Builds the same void world as BlockHunterCommand on join.
 */
public class JoinListener implements Listener {

    private final JavaPlugin plugin;

    public JoinListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        String worldName = player.getName() + "_normal";
        // An already loaded world is left untouched, so the starter blocks and drops are only
        // placed on first creation.
        World world = Bukkit.getWorld(worldName);

        if (world == null) {
            boolean exists = new File(Bukkit.getWorldContainer(), worldName).exists();

            WorldCreator creator = new WorldCreator(worldName);
            creator.generator(new VoidChunkGenerator());
            creator.environment(World.Environment.NORMAL);
            creator.type(WorldType.FLAT);
            // createWorld loads an existing folder too; that world was built when the folder was
            // made, so it is not built again.
            world = creator.createWorld();
            if (world != null && !exists) {
                world.setTime(6000);

                // Lade den Startchunk
                world.getChunkAt(0, 0).load();
                Block spawnBlock = world.getBlockAt(0, 50, 0);
                spawnBlock.setType(Material.BEDROCK);
                Block barrelBlock = world.getBlockAt(1, 53, 1);
                barrelBlock.setType(Material.BARREL);

                // Items droppen
                String[] itemNames = {
                        "BUDDING_AMETHYST","DIRT","GRASS_BLOCK","PODZOL","MYCELIUM", "SUNFLOWER",
                        "COCOA_BEANS","LILAC","ROSE_BUSH", "IRON_INGOT", "NETHER_WART_BLOCK","WARPED_WART_BLOCK","BARREL","SNIFFER_EGG","SNIFFER_EGG","LAVA_BUCKET","GLOW_BERRIES"
                };

                Location location = new Location(world, 0, 51, 0);
                for (String name : itemNames) {
                    Material mat = Material.getMaterial(name);
                    if (mat != null) {
                        ItemStack item = new ItemStack(mat, 1);
                        world.dropItemNaturally(location, item);
                    } else {
                        Bukkit.getLogger().warning("Material nicht gefunden: " + name);
                    }
                }
            }
        }
    }
}
