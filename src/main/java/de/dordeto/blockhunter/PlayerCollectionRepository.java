/*
 * Stores each player's collected materials as a JSON array of material names in one MySQL row
 * keyed by UUID, together with a starter-items flag. addItemIfNew, getCollectedItemCount,
 * setReceivedStarterItems and resetCollectedItems run their SQL on Bukkit async tasks and return
 * at once. hasReceivedStarterItems queries on the caller's thread. getCollectedItemCount hands its
 * result back on the main thread through a callback. addItemIfNew and resetCollectedItems both
 * rewrite the items column and lock this object to take turns. Table creation is itself queued as
 * an async task from the constructor.
 */
package de.dordeto.blockhunter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerCollectionRepository {

    private final DatabaseManager databaseManager;
    private final JavaPlugin plugin;
    private final Gson gson = new Gson();
    /**
     * The one Gson and this type are reused for every conversion. The anonymous TypeToken subclass
     * keeps the generic type, so fromJson yields a Set of strings.
     */
    private final Type setType = new TypeToken<Set<String>>() {}.getType();

    public PlayerCollectionRepository(JavaPlugin plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        createTable();
    }

    /**
     * Creates the table if it is absent, then adds starter_items_received to an existing table
     * that lacks it. Any failure of the ALTER is swallowed, so it never aborts the task.
     */
    private void createTable() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "CREATE TABLE IF NOT EXISTS player_collection (" +
                    "uuid VARCHAR(36) PRIMARY KEY," +
                    "username VARCHAR(16)," +
                    "items LONGTEXT," +
                    "starter_items_received BOOLEAN DEFAULT FALSE" +
                    ")";
            try (Connection con = databaseManager.getConnection();
                 PreparedStatement stmt = con.prepareStatement(sql)) {
                stmt.executeUpdate();

                // Füge das Feld starter_items_received hinzu, falls es noch fehlt
                try (PreparedStatement alter = con.prepareStatement("ALTER TABLE player_collection ADD COLUMN IF NOT EXISTS starter_items_received BOOLEAN DEFAULT FALSE")) {
                    alter.executeUpdate();
                } catch (Exception ignored) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Adds the material's name to the player's set only when it is missing, writes the whole JSON
     * set back and messages the player if online. A material already in the set causes no write
     * and no message.
     */
    public void addItemIfNew(UUID uuid, String username, Material material) {
        // Reading and writing are separate statements, so the calls take turns; otherwise the later
        // write of two at once would drop the other's item.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (this) {
                try (Connection con = databaseManager.getConnection()) {
                    Set<String> collected = getCollectedMaterials(con, uuid);
                    // A missing row and an empty items value both start from an empty set, so a
                    // player's first item creates the row through the upsert below.
                    if (collected == null) {
                        collected = new HashSet<>();
                    }

                    // Materials are compared by enum name, such as DIRT. A duplicate leaves the
                    // set unchanged and nothing is written.
                    if (!collected.contains(material.name())) {
                        collected.add(material.name());

                        // An existing row keeps its starter_items_received; a new player's row
                        // gets the column default FALSE.
                        String sql = "INSERT INTO player_collection (uuid, username, items) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE username = ?, items = ?";
                        // Gson writes the set as a JSON array like ["DIRT","IRON_INGOT"]; the
                        // order follows the HashSet and carries no meaning.
                        String json = gson.toJson(collected);
                        try (PreparedStatement stmt = con.prepareStatement(sql)) {
                            stmt.setString(1, uuid.toString());
                            stmt.setString(2, username);
                            stmt.setString(3, json);
                            stmt.setString(4, username);
                            stmt.setString(5, json);
                            stmt.executeUpdate();

                            // The player is looked up by name, and the message goes out only if
                            // that name matches an online player.
                            if (Bukkit.getPlayer(username) != null) {
                                Bukkit.getPlayer(username).sendMessage("\u00A72Du hast folgendes Item neu registriert: \u00A7a" + material.name());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts the distinct stored materials off the main thread, then runs the callback on the main
     * thread via runTask so it can use the Bukkit API. With no row, or on any error, the callback
     * still runs, with 0.
     */
    public void getCollectedItemCount(UUID uuid, Consumer<Integer> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            int count = 0;
            try (Connection con = databaseManager.getConnection()) {
                Set<String> collected = getCollectedMaterials(con, uuid);
                if (collected != null) {
                    count = collected.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lambda needs an effectively final value, hence this copy of count.
            int finalCount = count;
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(finalCount));
        });
    }

    /**
     * Blocks the calling thread for the query. It returns false both when the player has no row
     * and when the query fails.
     */
    public boolean hasReceivedStarterItems(UUID uuid) {
        try (Connection con = databaseManager.getConnection()) {
            String sql = "SELECT starter_items_received FROM player_collection WHERE uuid = ?";
            try (PreparedStatement stmt = con.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    return rs.getBoolean("starter_items_received");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Upserts the flag. A missing player gets a row with username Unknown and an empty '[]' item
     * list, while an existing row changes only starter_items_received. This write does not take
     * the lock.
     */
    public void setReceivedStarterItems(UUID uuid, boolean value) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection con = databaseManager.getConnection()) {
                String sql = "INSERT INTO player_collection (uuid, username, items, starter_items_received) VALUES (?, ?, '[]', ?) ON DUPLICATE KEY UPDATE starter_items_received = ?";
                try (PreparedStatement stmt = con.prepareStatement(sql)) {
                    stmt.setString(1, uuid.toString());
                    stmt.setString(2, "Unknown");
                    stmt.setBoolean(3, value);
                    stmt.setBoolean(4, value);
                    stmt.executeUpdate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Needs an open connection from the caller. Returns null when the player has no row or an
     * empty items value, otherwise the parsed set. Exceptions, including Gson's parse errors,
     * propagate to the caller's catch.
     */
    private Set<String> getCollectedMaterials(Connection con, UUID uuid) throws Exception {
        String sql = "SELECT items FROM player_collection WHERE uuid = ?";
        try (PreparedStatement stmt = con.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                String json = rs.getString("items");
                if (json == null || json.isEmpty()) return null;
                return gson.fromJson(json, setType);
            }
        }
        return null;
    }

    /**
     * Sets items to an empty JSON array [] and starter_items_received to true in one UPDATE. A
     * player with no row gets none, because the UPDATE matches zero rows.
     */
    public void resetCollectedItems(UUID uuid) {
        // Takes turns with addItemIfNew, so a recording that read the old set can't write it back.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (this) {
                try (Connection con = databaseManager.getConnection()) {
                    String sql = "UPDATE player_collection SET items = ?, starter_items_received = ? WHERE uuid = ?";
                    try (PreparedStatement stmt = con.prepareStatement(sql)) {
                        stmt.setString(1, gson.toJson(new HashSet<>()));
                        stmt.setBoolean(2, true);
                        stmt.setString(3, uuid.toString());
                        stmt.executeUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
