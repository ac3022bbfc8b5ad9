/*
 * Reads the MySQL connection settings from the plugin config once, at construction, and opens a
 * new JDBC connection on each getConnection call. Callers close each returned connection
 * themselves, as the repository does with try-with-resources.
 */
package de.dordeto.blockhunter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.java.JavaPlugin;

public class DatabaseManager {

    private final JavaPlugin plugin;
    private final String host;
    private final int port;
    private final int fallbackPort = 3306;  // Standard MySQL-Port als Fallback
    private final String database;
    private final String username;
    private final String password;

    /**
     * Each key falls back to a default when absent; for example, a missing database.port gives
     * 3306. Config changes made later only take effect in a new instance.
     */
    public DatabaseManager(JavaPlugin plugin) {
        this.plugin = plugin;

        // Lade Konfigurationswerte mit Standardwerten als Fallback
        host = plugin.getConfig().getString("database.host", "localhost");
        port = plugin.getConfig().getInt("database.port", fallbackPort);  // Standard-Portwert
        database = plugin.getConfig().getString("database.database", "minecraft");  // Standard-Datenbankname
        username = plugin.getConfig().getString("database.user", "root");  // Standard-Benutzername
        password = plugin.getConfig().getString("database.password", "");  // Standard-Passwort
    }

    public Connection getConnection() throws SQLException {
        // Erstelle die URL mit dem angegebenen Port aus der Konfiguration
        String url = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false&serverTimezone=UTC";
        return DriverManager.getConnection(url, username, password);
    }
}
