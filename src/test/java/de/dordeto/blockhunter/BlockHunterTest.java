/*
 * Drives BlockHunter end to end: each test feeds action lines such as "join Name ITEMS", "Name
 * /event" or "pickup Name MATERIAL" through Server.run, checks what the server printed, and reads
 * player_collection over JDBC to see what was stored. The server, plugin and output buffer are
 * shared fields that restart rebuilds on the same temporary folder. Server.run waits for scheduled
 * tasks after each line, so assertions after it see finished writes, while repository methods
 * called directly need an explicit waitForTasks.
 */
package de.dordeto.blockhunter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin as the stand-in server loads it, against the MariaDB of the default config.yml;
 * each test starts with no table.
 */
class BlockHunterTest {

    /**
     * JUnit gives each test a fresh folder; it is the server folder, holding the world folders and
     * plugins/BlockHunter.
     */
    @TempDir
    File folder;
    /**
     * Collects all server output; run empties it first, so each call returns only what its own
     * lines printed.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private BlockHunter plugin;

    @BeforeEach
    void start() throws Exception {
        try (Connection con = connect()) {
            // Dropping the table before the plugin enables means every test starts from the empty
            // table that the plugin then creates.
            con.prepareStatement("DROP TABLE IF EXISTS player_collection").executeUpdate();
        }
        restart();
    }

    /**
     * The new Server replaces the one Bukkit returns, so loaded worlds and joined players are gone
     * while the folder, its config and the database remain.
     */
    private void restart() throws Exception {
        server = new Server(folder, new PrintStream(output, true, "UTF-8"));
        plugin = (BlockHunter) server.load(getClass().getClassLoader());
    }

    private String run(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString("UTF-8");
    }

    private static Connection connect() throws SQLException {
        // Opens a new connection on each call; callers close it through try-with-resources.
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/minecraft", "root", "");
    }

    /** The player's row as "username items starter_items_received", or null. */
    private static String row(UUID uuid) throws SQLException {
        try (Connection con = connect();
             PreparedStatement stmt = con.prepareStatement("SELECT CONCAT_WS(' ', username, items, starter_items_received) FROM player_collection WHERE uuid = ?")) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static Set<?> items(String player) throws SQLException {
        String row = row(Bukkit.getPlayer(player).getUniqueId());
        // The text from the first to the last space is the items JSON: "Eva [\"OAK_LOG\"] 1" gives
        // " [\"OAK_LOG\"]", whose leading space Gson skips; a missing row throws
        // NullPointerException.
        return new Gson().fromJson(row.substring(row.indexOf(' '), row.lastIndexOf(' ')), Set.class);
    }

    private static void assertWorldBuilt(String out, String world) {
        assertTrue(out.contains("block BEDROCK set at " + world + " 0,50,0\nblock BARREL set at " + world + " 1,53,1\n"), out);
        // With limit -1, split keeps trailing empty pieces, so n matches always yield n+1 pieces,
        // even when the last line matches; exactly 17 drops are required.
        assertEquals(17, out.split("dropped at " + world + " 0.0,51.0,0.0\n", -1).length - 1, out);
        assertEquals(6000, Bukkit.getWorld(world).getTime());
    }

    @Test
    void enableWritesTheConfigCreatesTheTableAndBindsEventWhichRefusesTheConsole() throws Exception {
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
                Files.readString(folder.toPath().resolve("plugins/BlockHunter/config.yml")));
        try (Connection con = connect()) {
            // The query would throw if the table were missing, so this shows that the plugin
            // created it and left it empty.
            assertFalse(con.prepareStatement("SELECT * FROM player_collection").executeQuery().next());
        }
        assertEquals("[console] Nur Spieler!\n", run("console /event"));
    }

    @Test
    void eventUsesTheLoadedWorldOrLoadsItsFolder() throws Exception {
        run("join Alex");
        // No world line appears because the join already created Alex_normal.
        String out = run("Alex /event");
        assertEquals("Alex teleported to Alex_normal 0.5,51.0,0.5\nAlex game mode SURVIVAL\n"
                + "[Alex] §aDu wurdest in deine Event-Welt teleportiert!\n", out);

        run("spawn Alex");
        // The unload is allowed only because spawn moved Alex out; the next /event then finds the
        // folder and prints loaded, not created.
        assertTrue(Bukkit.unloadWorld(Bukkit.getWorld("Alex_normal"), false));
        assertEquals("world Alex_normal loaded (NORMAL, FLAT, VoidChunkGenerator)\nAlex teleported to Alex_normal 0.5,51.0,0.5\n"
                + "Alex game mode SURVIVAL\n[Alex] §aDu wurdest in deine Event-Welt teleportiert!\n", run("Alex /event"));
    }

    @Test
    void restartIsRefusedInsideTheWorldAndElsewhereBuildsItAnewAndEmptiesTheCollection() throws Exception {
        run("join Bea DIRT", "Bea /event");
        File marker = new File(folder, "Bea_normal/marker");
        // The marker sits in the world folder, so its absence after the restart shows the folder
        // was deleted and made again.
        assertTrue(marker.createNewFile());
        assertEquals("[Bea] §cDie Welt konnte nicht entladen werden! Bitte nutze diesen Befehl am Spawn und nicht auf deiner Map.\n",
                run("Bea /event restart"));

        run("spawn Bea");
        String out = run("Bea /event restart");
        assertTrue(out.startsWith("world Bea_normal unloaded\nworld Bea_normal created (NORMAL, FLAT, VoidChunkGenerator)\n"), out);
        assertFalse(marker.exists());
        assertWorldBuilt(out, "Bea_normal");
        assertTrue(out.endsWith("Bea teleported to Bea_normal 0.5,51.0,0.5\nBea game mode SURVIVAL\nBea inventory emptied\n"
                + "Bea armour emptied\nBea off-hand emptied\n[Bea] §aDeine Event-Welt wurde zurückgesetzt und alle Items gelöscht!\n"), out);
        UUID bea = Bukkit.getPlayer("Bea").getUniqueId();
        assertEquals("Bea [] 1", row(bea));

        PlayerCollectionRepository repository = new PlayerCollectionRepository(plugin, new DatabaseManager(plugin));
        run("pickup Bea DIRT");
        assertEquals("Bea [\"DIRT\"] 1", row(bea));
        // The reset, then a recording that has read DIRT, wait on the held row; DIRT must not come back.
        try (Connection con = connect()) {
            // With autocommit off, the FOR UPDATE locks on every row last until commit instead of
            // ending with the SELECT.
            con.setAutoCommit(false);
            con.prepareStatement("SELECT * FROM player_collection FOR UPDATE").executeQuery();
            // The sleeps order the waits on the held rows: the reset begins waiting first, the
            // recording 100 ms later, and both are still waiting when commit frees them.
            repository.resetCollectedItems(bea);
            Thread.sleep(100);
            repository.addItemIfNew(bea, "Bea", Material.STONE);
            Thread.sleep(300);
            con.commit();
        }
        // These repository calls are not followed by server.run, so the test itself waits for the
        // scheduled tasks before reading.
        Bukkit.getScheduler().waitForTasks();
        assertFalse(items("Bea").contains("DIRT"));
    }

    @Test
    void joinRecordsEveryNewItemAtOnceAndTellsTheCount() throws Exception {
        String out = run("join Cem DIRT STONE STICK OAK_LOG COBBLESTONE IRON_INGOT");
        assertEquals(Set.of("DIRT", "STONE", "STICK", "OAK_LOG", "COBBLESTONE", "IRON_INGOT"), items("Cem"));
        assertEquals(6, out.split("Du hast folgendes Item neu registriert", -1).length - 1, out);

        assertEquals("Cem joined at world 0.5,64.0,0.5\n[Cem] §aDu hast §e6 §averschiedene Items gesammelt!\n", run("join Cem DIRT"));
    }

    @Test
    void joinBuildsTheWorldAheadWithoutMovingThePlayer() throws Exception {
        String out = run("join Dan");
        assertTrue(out.startsWith("Dan joined at world 0.5,64.0,0.5\nworld Dan_normal created (NORMAL, FLAT, VoidChunkGenerator)\n"), out);
        assertWorldBuilt(out, "Dan_normal");
        assertFalse(out.contains("Dan teleported"), out);

        // After a restart the folder left by the first join is loaded, not rebuilt: no block or
        // drop lines follow.
        restart();
        assertEquals("Dan joined at world 0.5,64.0,0.5\nworld Dan_normal loaded (NORMAL, FLAT, VoidChunkGenerator)\n"
                + "[Dan] §aDu hast §e0 §averschiedene Items gesammelt!\n", run("join Dan"));
    }

    @Test
    void pickupRecordsTheMaterialOnce() throws Exception {
        run("join Eva");
        // Both pickups run in one call yet only one message prints, so the second finds OAK_LOG
        // already stored.
        assertEquals("[Eva] §2Du hast folgendes Item neu registriert: §aOAK_LOG\n", run("pickup Eva OAK_LOG", "pickup Eva OAK_LOG"));
        assertEquals(Set.of("OAK_LOG"), items("Eva"));
    }

    @Test
    void craftRecordsTheRecipeResult() throws Exception {
        run("join Fay", "craft Fay OAK_PLANKS");
        assertEquals(Set.of("OAK_PLANKS"), items("Fay"));
    }

    @Test
    void furnaceRecordsTheMaterialTakenButNotAir() throws Exception {
        run("join Gus", "furnace Gus AIR", "furnace Gus STONE");
        assertEquals(Set.of("STONE"), items("Gus"));
    }

    @Test
    void bucketsRecordTheBucketHeldAfterwards() throws Exception {
        run("join Hal", "fill Hal WATER_BUCKET", "empty Hal BUCKET");
        assertEquals(Set.of("WATER_BUCKET", "BUCKET"), items("Hal"));
    }

    @Test
    void starterItemsFlagMakesARowOrChangesOnlyTheFlag() throws Exception {
        PlayerCollectionRepository repository = new PlayerCollectionRepository(plugin, new DatabaseManager(plugin));
        run("join Jon DIRT");
        UUID jon = Bukkit.getPlayer("Jon").getUniqueId();
        UUID nobody = UUID.randomUUID();
        assertFalse(repository.hasReceivedStarterItems(nobody));

        repository.setReceivedStarterItems(nobody, true);
        repository.setReceivedStarterItems(jon, true);
        // The rows are read only after the scheduler has no tasks left.
        Bukkit.getScheduler().waitForTasks();
        // An unknown uuid gets a new row named Unknown with no items, while Jon's existing row
        // keeps its username and DIRT.
        assertEquals("Unknown [] 1", row(nobody));
        assertEquals("Jon [\"DIRT\"] 1", row(jon));
        assertTrue(repository.hasReceivedStarterItems(nobody));
    }

    @Test
    void settingsComeFromTheDataFoldersConfigAndAnUnreachableDatabaseCountsZero() throws Exception {
        Path config = folder.toPath().resolve("plugins/BlockHunter/config.yml");
        Files.writeString(config, "database:\n  port: 1\n");
        restart();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Failures print to System.err, captured here and restored in finally so later output goes
        // to the real stream.
        System.setErr(new PrintStream(errors, true));
        try {
            assertTrue(run("join Kim DIRT").endsWith("[Kim] §aDu hast §e0 §averschiedene Items gesammelt!\n"));
        } finally {
            System.setErr(err);
        }
        assertEquals(2, errors.toString().lines().filter(line -> line.startsWith("com.mysql.cj.jdbc.exceptions.CommunicationsException")).count());
        assertEquals("database:\n  port: 1\n", Files.readString(config));
    }
}
