package com.fenveza.Inffriends;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plugin on the stand-in server as a server loads it (plugin.yml from the built classes)
 * and reads what players and the console received.
 */
abstract class PluginTest {

    @TempDir
    File folder;
    StandInServer server;

    @BeforeEach
    void start() throws IOException {
        server = new StandInServer(folder);
        server.loadPlugins(getClass().getClassLoader());
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    /** Console lines, as a person types them. */
    void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    File dataFile(String name) {
        return new File(folder, "plugins/InfFriends/" + name);
    }

    /** Sets a value in a file of the data folder, as a server owner edits it. */
    void edit(String file, String path, Object value) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile(file));
        config.set(path, value);
        config.save(dataFile(file));
    }

    /** Sets a config.yml value and reloads it from the console. */
    void configure(String path, Object value) throws IOException {
        edit("config.yml", path, value);
        run("/friend reload");
    }

    List<String> heard(String name) {
        return name.equals("CONSOLE") ? server.consoleReceived : server.player(name).received;
    }

    void assertHeard(String name, String text) {
        assertTrue(heard(name).stream().anyMatch(line -> line.contains(text)), name + " did not get \"" + text + "\": " + heard(name));
    }

    void assertNotHeard(String name, String text) {
        assertFalse(heard(name).stream().anyMatch(line -> line.contains(text)), name + " got \"" + text + "\": " + heard(name));
    }

    void befriend(String player, String friend) {
        run(player + " /friend add " + friend, friend + " /friend accept");
    }

    /** The friend UUIDs that friends.yml holds for a player. */
    List<String> savedFriends(String name) {
        return YamlConfiguration.loadConfiguration(dataFile("friends.yml")).getStringList(uuid(name));
    }

    String uuid(String name) {
        return server.player(name).getUniqueId().toString();
    }
}
