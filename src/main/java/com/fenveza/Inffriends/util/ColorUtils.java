package com.fenveza.Inffriends.util;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/**
 * Colour codes: & codes become the § codes that chat shows, and both kinds can be stripped again.
 */
public class ColorUtils {

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static void sendMessage(Player player, String message) {
        player.sendMessage(colorize(message));
    }

    /**
     * Removes & and § codes alike, so a configured name and the name shown reduce to the same text.
     */
    public static String stripColor(String text) {
        return ChatColor.stripColor(colorize(text));
    }
}
