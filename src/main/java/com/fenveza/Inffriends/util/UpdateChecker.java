package com.fenveza.Inffriends.util;

import com.fenveza.Inffriends.InfFriends;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

/**
 * Reads the latest version as plain text from update-checker.url and logs whether it is newer than
 * the running one. It never stops the plugin.
 */
public class UpdateChecker {

    private final InfFriends plugin;

    public UpdateChecker(InfFriends plugin) {
        this.plugin = plugin;
    }

    /**
     * The request runs off the server thread; an empty URL skips the check.
     */
    public void checkForUpdates() {
        String url = plugin.getConfigManager().getConfig().getString("update-checker.url", "");
        if (url.isEmpty()) {
            plugin.getLogger().info("Проверка обновлений отключена (update-checker.url не задан)");
            return;
        }

        String current = plugin.getDescription().getVersion();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                String latest;
                try (InputStream in = connection.getInputStream()) {
                    latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }

                if (isNewer(latest, current)) {
                    plugin.getLogger().info("Доступна новая версия InfFriends: " + latest + " (установлена " + current + ")");
                } else {
                    plugin.getLogger().info("Установлена последняя версия InfFriends (" + current + ")");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Не удалось проверить обновления: " + e);
            }
        });
    }

    /**
     * Compares the numbers of two versions in order, e.g. 1.10.0 is newer than 1.9.2; missing numbers
     * count as 0.
     */
    private static boolean isNewer(String latest, String current) {
        String[] latestParts = latest.replaceAll("^\\D+", "").split("\\D+");
        String[] currentParts = current.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            long latestPart = i < latestParts.length && !latestParts[i].isEmpty() ? Long.parseLong(latestParts[i]) : 0;
            long currentPart = i < currentParts.length && !currentParts[i].isEmpty() ? Long.parseLong(currentParts[i]) : 0;
            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }
        }
        return false;
    }
}
