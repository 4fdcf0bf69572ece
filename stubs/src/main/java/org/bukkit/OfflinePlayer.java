/* Stand-in for Bukkit's org.bukkit.OfflinePlayer: a player the server knows, online or not. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    /** Null for a player the server has never seen. */
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    /** Milliseconds since the epoch at the last quit, 0 if never. */
    long getLastPlayed();
}
