/*
 * Plugin entry point that wires the parts together on enable. One collection repository is shared
 * by the item listener and the command, and the join listener and the 'event' command are
 * registered with the server.
 */
package de.dordeto.blockhunter;

import org.bukkit.plugin.java.JavaPlugin;

public class BlockHunter extends JavaPlugin {

    private DatabaseManager databaseManager;
    private PlayerCollectionRepository collectionRepository;

    @Override
    public void onEnable() {
        // This must run before DatabaseManager is built, because its constructor reads the
        // database settings from this config.
        saveDefaultConfig();

        databaseManager = new DatabaseManager(this);
        collectionRepository = new PlayerCollectionRepository(this, databaseManager);

        getServer().getPluginManager().registerEvents(new PlayerListener(collectionRepository), this);
        getServer().getPluginManager().registerEvents(new JoinListener(this), this);

        BlockHunterCommand commandExecutor = new BlockHunterCommand(this, collectionRepository);
        if (getCommand("event") != null) {
            getCommand("event").setExecutor(commandExecutor);
        } else {
            getLogger().warning("Der Command 'event' ist nicht in plugin.yml registriert!");
        }
    }

}
