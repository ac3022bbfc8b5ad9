/*
 * Stand-in for the Minecraft server: loads one plugin from its plugin.yml, keeps worlds and players,
 * prints each change that a player would see, and takes player actions from standard input, one a line.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final File folder;
    final Logger logger = Logger.getLogger("Server");
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, World> worlds = new ConcurrentHashMap<>();
    final Map<String, Player> players = new ConcurrentHashMap<>();
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = message -> print("[console] " + message);
    private final Location spawn;
    private JavaPlugin plugin;

    /** Starts with the main world "world" in the server folder. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        // Replaced on every construction; Bukkit's setServer refuses to redefine its singleton
        // server.
        Bukkit.server = this;
        spawn = new Location(new WorldCreator("world").createWorld(), 0.5, 64, 0.5);
    }

    /** Usage: Server PLUGIN_JAR; the server folder is ./server. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("server"), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.run(line);
        }
        server.scheduler.shutdown();
    }

    /** Loads and enables the plugin that the loader's plugin.yml names, as a server does at start. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> commands = new HashMap<>();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            // Only command names are taken; Bukkit also reads each command's aliases, usage and
            // permission from plugin.yml.
            declared.keySet().forEach(name -> commands.put(name.toString(), new PluginCommand()));
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")), loader, commands);
        plugin.onEnable();
        scheduler.waitForTasks();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public synchronized void print(String line) {
        out.println(line);
    }

    /** Carries out one action line, then waits until the tasks that it set going are done. */
    public void run(String line) throws InterruptedException {
        try {
            act(line.trim().split("\\s+"));
        } catch (IllegalArgumentException e) {
            print(e.getMessage());
        }
        scheduler.waitForTasks();
    }

    private void act(String[] words) {
        if (words.length > 1 && words[1].startsWith("/")) {
            CommandSender sender = words[0].equals("console") ? console : player(words[0]);
            String label = words[1].substring(1);
            PluginCommand command = plugin.getCommand(label);
            if (command == null) {
                throw new IllegalArgumentException("Unknown command: " + label);
            }
            // The executor's boolean is ignored; Bukkit's PluginCommand sends the declared usage
            // message when it is false.
            command.execute(sender, label, Arrays.copyOfRange(words, 2, words.length));
            return;
        }
        if (words[0].equals("join") && words.length > 1) {
            Player player = new Player(words[1], spawn);
            for (int i = 2; i < words.length; i++) {
                player.getInventory().addItem(item(words[i]));
            }
            players.put(player.getName(), player);
            print(player.getName() + " joined at " + spawn);
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return;
        }
        if (words.length != (words[0].equals("spawn") ? 2 : 3)) {
            throw new IllegalArgumentException("Unknown action: " + String.join(" ", words));
        }
        Player player = player(words[1]);
        switch (words[0]) {
            case "spawn" -> player.teleport(spawn);
            case "pickup" -> {
                ItemStack stack = item(words[2]);
                pluginManager.callEvent(new EntityPickupItemEvent(player, new Item(stack)));
                // Always added here; Bukkit gives the item only when no listener cancelled the
                // pickup event.
                player.getInventory().addItem(stack);
            }
            case "craft" -> {
                ItemStack result = item(words[2]);
                pluginManager.callEvent(new CraftItemEvent(player, () -> result));
            }
            case "furnace" -> pluginManager.callEvent(new FurnaceExtractEvent(player, item(words[2]).getType()));
            case "fill" -> pluginManager.callEvent(new PlayerBucketFillEvent(player, item(words[2])));
            case "empty" -> pluginManager.callEvent(new PlayerBucketEmptyEvent(player, item(words[2])));
            default -> throw new IllegalArgumentException("Unknown action: " + String.join(" ", words));
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("Unknown player: " + name);
        }
        return player;
    }

    private ItemStack item(String name) {
        Material material = Material.getMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("Unknown material: " + name);
        }
        return new ItemStack(material, 1);
    }

    /** Gives the loaded world, or loads its folder, or makes the folder when there is none. */
    World createWorld(WorldCreator creator) {
        World world = worlds.get(creator.name);
        if (world != null) {
            return world;
        }
        // Bukkit generates and saves real level data; here the folder only gets a level.dat
        // holding the world name.
        File worldFolder = new File(folder, creator.name);
        boolean exists = worldFolder.isDirectory();
        try {
            if (!exists) {
                Files.createDirectories(worldFolder.toPath());
                Files.writeString(new File(worldFolder, "level.dat").toPath(), creator.name);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        world = new World(creator.name);
        worlds.put(world.getName(), world);
        String generator = creator.generator == null ? "default" : creator.generator.getClass().getSimpleName();
        print("world " + world.getName() + (exists ? " loaded" : " created") + " ("
                + creator.environment + ", " + creator.type + ", " + generator + ")");
        return world;
    }

    /** Refuses while a player is in the world. */
    boolean unloadWorld(World world) {
        // Only players are checked; Bukkit also refuses the main world and fires a cancellable
        // WorldUnloadEvent.
        for (Player player : players.values()) {
            if (player.getLocation().getWorld() == world) {
                return false;
            }
        }
        worlds.remove(world.getName());
        print("world " + world.getName() + " unloaded");
        return true;
    }
}
