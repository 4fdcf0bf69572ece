/*
 * Turns Bukkit events into friend-system actions by delegating to the plugin's managers.
 * Player-on-player damage between friends is cancelled when the config enables PvP protection. On
 * join and quit, friends get notifications and the player's request state is cleared, and quit
 * also clears the player's GUI data. Chat from a player the GUI is waiting on is hidden from chat
 * and handed to the GUI on the main server thread.
 */
package com.fenveza.Inffriends.listener;

import com.fenveza.Inffriends.InfFriends;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class FriendListener implements Listener {

    private final InfFriends plugin;

    public FriendListener(InfFriends plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!plugin.getConfigManager().isPvpProtectionEnabled()) {
            return;
        }

        // Only direct hits count, where the damaging entity itself is a Player; otherwise the
        // event is left untouched.
        if (!(event.getDamager() instanceof Player) || !(event.getEntity() instanceof Player)) {
            return;
        }

        Player damager = (Player) event.getDamager();
        Player target = (Player) event.getEntity();

        // areFriends accepts a friendship recorded in either player's list.
        if (plugin.getFriendManager().areFriends(damager, target)) {
            event.setCancelled(true);
            damager.sendMessage("§cВы не можете атаковать своего друга §e" + target.getName() + "§c!");
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        plugin.getFriendManager().sendJoinNotification(player);

        // removeRequest is called on both join and quit for the same player.
        plugin.getRequestManager().removeRequest(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        plugin.getFriendManager().sendLeaveNotification(player);

        plugin.getRequestManager().removeRequest(player);

        plugin.getFriendGUI().cleanupPlayerData(player);
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String message = event.getMessage();

        if (plugin.getFriendGUI() != null && plugin.getFriendGUI().hasPendingMessage(player)) {
            // AsyncPlayerChatEvent can fire off the main thread, so the GUI call is scheduled with
            // runTask to run on the server thread; the message is read into a local first so the
            // lambda gets the original text.
            player.getServer().getScheduler().runTask(plugin, () -> {
                plugin.getFriendGUI().handlePlayerChat(player, message);
            });
            // Cancelling here, while the event is still being handled, keeps the typed text out of
            // public chat even though the GUI handles it later.
            event.setCancelled(true);
        }
    }
}
