/*
 * Keeps each player's friends as a map from player UUID to a set of friend UUIDs, mirrored to
 * friends.yml in the plugin's data folder. The constructor opens or creates the file, loadData
 * copies it into the map, and saveData rewrites the whole file from the map. addFriendship and
 * removeFriendship change both directions and save at once, so the file tracks every change.
 * Queries read only the map, with Bukkit used to turn UUIDs into names or online players. Join and
 * leave notifications go to a player's online friends when the config allows them.
 */
package com.fenveza.Inffriends.manager;

import com.fenveza.Inffriends.InfFriends;
import com.fenveza.Inffriends.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class FriendManager {

    private final InfFriends plugin;
    /**
     * Add and remove keep both directions in step, but loaded data need not be symmetric, which is
     * why areFriends checks both sides.
     */
    private final Map<UUID, Set<UUID>> friendsMap;
    private File dataFile;
    private FileConfiguration dataConfig;

    public FriendManager(InfFriends plugin) {
        this.plugin = plugin;
        this.friendsMap = new HashMap<>();
        setupDataFile();
    }

    private void setupDataFile() {
        dataFile = new File(plugin.getDataFolder(), "friends.yml");
        if (!dataFile.exists()) {
            // The data folder may not exist on first start, so it is created before the file.
            plugin.getDataFolder().mkdirs();
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create friends.yml file!");
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * The map is not cleared first: each key in the file replaces that player's entry, and entries
     * missing from the file stay.
     */
    public void loadData() {
        try {
            // A key that is not a UUID, like a bad friend entry, is skipped alone, so the players
            // after it still load.
            for (String key : dataConfig.getKeys(false)) {
                UUID playerUUID;
                try {
                    playerUUID = UUID.fromString(key);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in friends data: " + key);
                    continue;
                }
                // getStringList yields an empty list when the value is not a list, so such a
                // player loads with no friends.
                List<String> friendUUIDs = dataConfig.getStringList(key);
                Set<UUID> friends = new HashSet<>();

                for (String friendUUID : friendUUIDs) {
                    try {
                        friends.add(UUID.fromString(friendUUID));
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid UUID in friends data: " + friendUUID);
                    }
                }

                // A player is stored even with an empty set, unlike removeOneWay, which drops
                // empty sets.
                friendsMap.put(playerUUID, friends);
            }
            plugin.getLogger().info("Loaded friends data for " + friendsMap.size() + " players");
        } catch (Exception e) {
            plugin.getLogger().severe("Error loading friends data: " + e.getMessage());
        }
    }

    public void saveData() {
        try {
            // Every existing key is set to null first so that players no longer in the map
            // disappear from the file rather than keeping stale lists.
            for (String key : dataConfig.getKeys(false)) {
                dataConfig.set(key, null);
            }

            for (Map.Entry<UUID, Set<UUID>> entry : friendsMap.entrySet()) {
                List<String> friendUUIDs = new ArrayList<>();
                for (UUID friendUUID : entry.getValue()) {
                    friendUUIDs.add(friendUUID.toString());
                }
                // For example, a map entry A to {B} is written as key "A's UUID" holding the list
                // ["B's UUID"].
                dataConfig.set(entry.getKey().toString(), friendUUIDs);
            }

            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save friends.yml file: " + e.getMessage());
        }
    }

    /**
     * For example, if the file lists B under A but has no entry for B, this still returns true for
     * (A, B) and for (B, A).
     */
    public boolean areFriends(Player player1, Player player2) {
        if (player1 == null || player2 == null) {
            return false;
        }

        Set<UUID> player1Friends = friendsMap.get(player1.getUniqueId());
        Set<UUID> player2Friends = friendsMap.get(player2.getUniqueId());

        return (player1Friends != null && player1Friends.contains(player2.getUniqueId())) ||
                (player2Friends != null && player2Friends.contains(player1.getUniqueId()));
    }

    /**
     * A limit of zero or less means unlimited. With a limit of 3, a player with 3 friends gets
     * false and one with 2 gets true; a player with no entry always gets true. Only this player's
     * own count is checked.
     */
    public boolean canAddFriend(UUID playerUUID) {
        int maxFriends = plugin.getConfigManager().getMaxFriends();
        if (maxFriends <= 0) {
            return true;
        }

        Set<UUID> friends = friendsMap.get(playerUUID);
        return friends == null || friends.size() < maxFriends;
    }

    public void addFriendship(UUID player1UUID, UUID player2UUID) {
        // Sets ignore duplicates, so adding an existing friendship changes nothing but still
        // rewrites the file.
        friendsMap.computeIfAbsent(player1UUID, k -> new HashSet<>()).add(player2UUID);
        friendsMap.computeIfAbsent(player2UUID, k -> new HashSet<>()).add(player1UUID);
        saveData();
    }

    public void removeFriendship(UUID player1UUID, UUID player2UUID) {
        // Runs both directions so neither player still lists the other.
        removeOneWay(player1UUID, player2UUID);
        removeOneWay(player2UUID, player1UUID);
        saveData();
    }

    private void removeOneWay(UUID fromUUID, UUID toUUID) {
        Set<UUID> friends = friendsMap.get(fromUUID);
        if (friends != null) {
            friends.remove(toUUID);
            // Empty sets are dropped so that a player without friends has no key in the next save.
            if (friends.isEmpty()) {
                friendsMap.remove(fromUUID);
            }
        }
    }

    public Set<UUID> getFriends(UUID playerUUID) {
        // Returns the stored set itself when one exists, so changes made through it alter the map
        // but reach the file only on the next saveData; players with no entry get an immutable
        // empty set.
        return friendsMap.getOrDefault(playerUUID, Collections.emptySet());
    }

    public List<String> getFriendNames(UUID playerUUID) {
        List<String> friendNames = new ArrayList<>();
        Set<UUID> friends = getFriends(playerUUID);

        for (UUID friendUUID : friends) {
            // getOfflinePlayer can return a null name for a player the server has not seen, and
            // such friends are skipped, so the list can be shorter than the friend set.
            String name = Bukkit.getOfflinePlayer(friendUUID).getName();
            if (name != null) {
                friendNames.add(name);
            }
        }

        return friendNames;
    }

    public List<Player> getOnlineFriends(UUID playerUUID) {
        List<Player> onlineFriends = new ArrayList<>();
        Set<UUID> friends = getFriends(playerUUID);

        for (UUID friendUUID : friends) {
            // getPlayer returns null when the friend is not online, so offline friends are left
            // out.
            Player friend = Bukkit.getPlayer(friendUUID);
            if (friend != null && friend.isOnline()) {
                onlineFriends.add(friend);
            }
        }

        return onlineFriends;
    }

    public boolean isFriend(UUID playerUUID, UUID friendUUID) {
        Set<UUID> friends = friendsMap.get(playerUUID);
        return friends != null && friends.contains(friendUUID);
    }

    public void sendJoinNotification(Player joinedPlayer) {
        if (!plugin.getConfigManager().areJoinLeaveNotificationsEnabled()) {
            return;
        }

        // Only UUIDs in the joining player's own set are notified, not players who merely list
        // this player.
        for (UUID friendUUID : getFriends(joinedPlayer.getUniqueId())) {
            Player friend = Bukkit.getPlayer(friendUUID);
            if (friend != null && friend.isOnline()) {
                MessageUtils.sendMessage(friend, "info.join-notification", "player", joinedPlayer.getName());
            }
        }
    }

    public void sendLeaveNotification(Player leftPlayer) {
        if (!plugin.getConfigManager().areJoinLeaveNotificationsEnabled()) {
            return;
        }

        for (UUID friendUUID : getFriends(leftPlayer.getUniqueId())) {
            Player friend = Bukkit.getPlayer(friendUUID);
            if (friend != null && friend.isOnline()) {
                // The message key and the "player" placeholder with the leaving player's name are
                // handed to MessageUtils, as in the join notice.
                MessageUtils.sendMessage(friend, "info.leave-notification", "player", leftPlayer.getName());
            }
        }
    }
}
