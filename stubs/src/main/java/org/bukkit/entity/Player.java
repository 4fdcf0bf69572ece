/* Stand-in for Bukkit's org.bukkit.entity.Player. */
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {

    double getHealth();

    void playSound(Location location, Sound sound, float volume, float pitch);

    Player.Spigot spigot();

    /** Chat components; the server's player overrides it. */
    class Spigot {

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported");
        }
    }
}
