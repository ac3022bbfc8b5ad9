/*
 * Handles the 'event' command for players. With the single argument restart it wipes and recreates
 * the sender's personal world; otherwise it teleports the sender there, creating the world if
 * needed. Each player's world is named after the player plus the suffix _normal and uses
 * VoidChunkGenerator. Only a freshly created folder gets the bedrock spawn block, the barrel and
 * the dropped starter items. A reset unloads the world, deletes its folder, rebuilds it, clears
 * the inventory and asks the repository to empty the player's collection.
 */
package de.dordeto.blockhunter;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BlockHunterCommand implements CommandExecutor {

    private final JavaPlugin plugin;
    private final PlayerCollectionRepository collectionRepository;

    public BlockHunterCommand(JavaPlugin plugin, PlayerCollectionRepository collectionRepository) {
        this.plugin = plugin;
        this.collectionRepository = collectionRepository;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players such as the console are refused, since both branches teleport the sender.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur Spieler!");
            return true;
        }

        // Only exactly one argument equal to restart, in any case, resets the world. Any other
        // arguments, including none, fall through to a plain join; for example, '/event foo' just
        // teleports.
        if (args.length == 1 && args[0].equalsIgnoreCase("restart")) {
            restartEventMap(player);
            return true;
        }

        joinEventMap(player);
        return true;
    }

    private void joinEventMap(Player player) {
        String worldName = player.getName() + "_normal";
        World world = Bukkit.getWorld(worldName);
        // A world that is not loaded is loaded from its folder by createEventWorld, or built there
        // if the folder is missing.
        if (world == null) {
            world = createEventWorld(worldName);
        }
        if (world == null) {
            player.sendMessage("§cDeine Event-Welt konnte nicht geladen werden.");
            return;
        }
        // The half-block offsets centre the player on block 0,0, and y 51 stands on the bedrock
        // placed at y 50 in a new world.
        Location tp = new Location(world, 0.5, 51, 0.5);
        player.teleport(tp);
        player.setGameMode(GameMode.SURVIVAL);
        player.sendMessage("§aDu wurdest in deine Event-Welt teleportiert!");
    }

    private void restartEventMap(Player player) {
        String worldName = player.getName() + "_normal";
        World oldWorld = Bukkit.getWorld(worldName);
        if (oldWorld != null) {
            // Saving is skipped (false) because the folder is deleted next. If unloading fails,
            // for example while players are still inside, the method stops before deleting
            // anything.
            boolean unloaded = Bukkit.unloadWorld(oldWorld, false);
            if (!unloaded) {
                player.sendMessage("§cDie Welt konnte nicht entladen werden! Bitte nutze diesen Befehl am Spawn und nicht auf deiner Map.");
                return;
            }
        }

        // The world folder lives in the server's world container under the same name as the world.
        File worldFolder = new File(Bukkit.getWorldContainer(), worldName);
        deleteFolder(worldFolder);
        // The folder is gone at this point, so createEventWorld builds the spawn block, barrel and
        // starter drops anew.
        World world = createEventWorld(worldName);
        if (world == null) {
            player.sendMessage("§cDie Event-Welt konnte nicht zurückgesetzt werden.");
            return;
        }

        Location tp = new Location(world, 0.5, 51, 0.5);
        player.teleport(tp);
        player.setGameMode(GameMode.SURVIVAL);

        // Inventory, armor and off-hand are emptied so nothing from the old world is carried into
        // the fresh one.
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        player.getInventory().setItemInOffHand(null);

        // This runs asynchronously and also marks the starter items as received; it takes turns
        // with the recording of items picked up right afterwards.
        collectionRepository.resetCollectedItems(player.getUniqueId());

        player.sendMessage("§aDeine Event-Welt wurde zurückgesetzt und alle Items gelöscht!");
    }

    /**
     * Returns the loaded or new world, or null if creation fails. It uses the same generator,
     * environment, type and starter setup as JoinListener's join handler.
     */
    private World createEventWorld(String worldName) {
        WorldCreator creator = new WorldCreator(worldName);
        creator.environment(World.Environment.NORMAL);
        creator.type(WorldType.FLAT);
        creator.generator(new VoidChunkGenerator());
        // A world loaded from its folder was built when the folder was made; it is not built again.
        boolean exists = new File(Bukkit.getWorldContainer(), worldName).exists();
        World world = creator.createWorld();
        if (world != null && !exists) {
            // Time 6000 ticks is midday, and it is set only once, at creation.
            world.setTime(6000);

            // Lade den Startchunk
            world.getChunkAt(0, 0).load();
            Block spawnBlock = world.getBlockAt(0, 50, 0);
            spawnBlock.setType(Material.BEDROCK);
            // The barrel sits at 1,53,1, beside and above the bedrock spawn block.
            Block barrelBlock = world.getBlockAt(1, 53, 1);
            barrelBlock.setType(Material.BARREL);

            // Items droppen
            String[] itemNames = {
                "BUDDING_AMETHYST","DIRT","GRASS_BLOCK","PODZOL","MYCELIUM", "SUNFLOWER",
        "COCOA_BEANS","LILAC","ROSE_BUSH", "IRON_INGOT", "NETHER_WART_BLOCK","WARPED_WART_BLOCK","BARREL","SNIFFER_EGG","SNIFFER_EGG","LAVA_BUCKET","GLOW_BERRIES"
            };

            // Items drop just above the bedrock at 0,51,0. SNIFFER_EGG is listed twice, so two
            // eggs drop.
            Location location = new Location(world, 0, 51, 0);
            for (String name : itemNames) {
                // getMaterial returns null for a name the server does not know. Such names are
                // logged and skipped, so one bad name does not stop the other drops.
                Material mat = Material.getMaterial(name);
                if (mat != null) {
                    ItemStack item = new ItemStack(mat, 1);
                    world.dropItemNaturally(location, item);
                } else {
                    Bukkit.getLogger().warning("Material nicht gefunden: " + name);
                }
            }
        }
        return world;
    }

    /**
     * Deletes depth-first, removing children before their directory, because a non-empty directory
     * cannot be deleted.
     */
    private void deleteFolder(File folder) {
        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }
}
