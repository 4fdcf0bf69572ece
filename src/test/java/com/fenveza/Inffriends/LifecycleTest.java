/*
 * Checks the startup and shutdown log lines and the three data files. A friendship must survive a
 * restart, and loading must skip a non-UUID friend and a non-UUID player key without failing.
 */
package com.fenveza.Inffriends;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTest {

    @Test
    void keepsFriendshipsOverARestartAndSkipsBadEntries() throws Exception {
        assertTrue(server.log.contains("[InfFriends] === InfFriends Plugin Enabled Successfully! ==="), server.log.toString());
        for (String file : List.of("config.yml", "messages.yml", "friends.yml")) {
            assertTrue(dataFile(file).isFile(), file);
        }

        run("join Alice", "join Bob");
        befriend("Alice", "Bob");
        run("quit Bob");
        server.stop();
        assertTrue(server.log.contains("[InfFriends] === InfFriends Plugin Disabled ==="));

        YamlConfiguration friends = YamlConfiguration.loadConfiguration(dataFile("friends.yml"));
        // Adds an invalid entry to Alice's saved list.
        friends.set(uuid("Alice"), List.of(uuid("Bob"), "not-a-uuid"));
        friends.save(dataFile("friends.yml"));
        // Prepends a top-level key that is not a UUID.
        Files.writeString(dataFile("friends.yml").toPath(), "Steve: []\n" + Files.readString(dataFile("friends.yml").toPath()));
        // Starting again loads the edited friends.yml.
        start();

        // Only the bad friend entry is warned about, and Bob still loads as Alice's one offline
        // friend.
        assertTrue(server.log.contains("[InfFriends] WARNING: Invalid UUID in friends data: not-a-uuid"), server.log.toString());
        run("join Alice", "Alice /f list");
        assertHeard("Alice", "Всего: 1");
        assertHeard("Alice", "Bob ● оффлайн");
    }
}
