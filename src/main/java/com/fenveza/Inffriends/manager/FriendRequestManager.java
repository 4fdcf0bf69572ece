/*
 * Keeps friend requests in memory, at most one per target player, each holding the sender's UUID
 * and its creation time. sendRequest checks both players' friend limits, stores the request and
 * shows the target a chat panel whose buttons run "/friend accept" and "/friend deny".
 * acceptRequest and denyRequest take the entry out of the map and notify whichever players are
 * online; only accept records a friendship. Expiry, configured in seconds, is checked in
 * hasPendingRequest and by a repeating task started in the constructor; a time of zero or less
 * turns it off.
 */
package com.fenveza.Inffriends.manager;

import com.fenveza.Inffriends.InfFriends;
import com.fenveza.Inffriends.util.ColorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class FriendRequestManager {

    private final InfFriends plugin;
    /**
     * Keyed by the receiving player's UUID, so a second request to the same target replaces the
     * first, whoever sent it. The map is only read and changed by this class.
     */
    private final Map<UUID, RequestData> pendingRequests; // цель -> данные запроса

    /**
     * The timestamp is taken at construction in wall-clock milliseconds and is compared against
     * the configured expire time converted to milliseconds.
     */
    private static class RequestData {
        UUID requesterUUID;
        long timestamp;

        RequestData(UUID requesterUUID) {
            this.requesterUUID = requesterUUID;
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * The cleanup timer is scheduled here, so each instance starts its own repeating task.
     */
    public FriendRequestManager(InfFriends plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
        startExpirationCheck();
    }

    /**
     * The sender's limit is checked before the target's, so a sender who is full gets only the
     * first message. A passing request overwrites any request already pending for the target
     * without telling its earlier sender.
     */
    public void sendRequest(Player sender, Player target) {
        // Проверяем лимиты
        if (!plugin.getFriendManager().canAddFriend(sender.getUniqueId())) {
            int maxFriends = plugin.getConfigManager().getMaxFriends();
            sendMessage(sender, "&c✗ &cВы достигли максимального количества друзей! &4(" + maxFriends + ")");
            return;
        }

        if (!plugin.getFriendManager().canAddFriend(target.getUniqueId())) {
            int maxFriends = plugin.getConfigManager().getMaxFriends();
            sendMessage(sender, "&c✗ &cУ игрока достигнут лимит друзей! &4(" + maxFriends + ")");
            return;
        }

        // Добавляем запрос
        pendingRequests.put(target.getUniqueId(), new RequestData(sender.getUniqueId()));

        // Сообщение отправителю
        sendMessage(sender, "&a✓ &aЗапрос в друзья отправлен игроку &2" + target.getName() + "&a!");

        // Интерактивное сообщение получателю
        sendInteractiveRequestMessage(target, sender.getName());
    }

    /**
     * Sends the plain-text header and footer lines separately from the clickable line, because
     * only the spigot() component API carries click and hover events.
     */
    private void sendInteractiveRequestMessage(Player target, String senderName) {
        // Оформление
        target.sendMessage(ColorUtils.colorize("&6▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬"));
        target.sendMessage(ColorUtils.colorize("&e              &lНовый запрос в друзья"));
        target.sendMessage(ColorUtils.colorize("&6▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬"));
        target.sendMessage(ColorUtils.colorize("&bИгрок: &3" + senderName));
        target.sendMessage(ColorUtils.colorize("&eХочет добавить вас в друзья!"));
        target.sendMessage("");

        // Кнопка принятия
        TextComponent acceptButton = new TextComponent(ColorUtils.colorize("&a[✓ ПРИНЯТЬ]"));
        acceptButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friend accept"));
        acceptButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
            new ComponentBuilder(ColorUtils.colorize("&aНажмите чтобы принять запрос в друзья")).create()));

        TextComponent denyButton = new TextComponent(ColorUtils.colorize(" &c[✗ ОТКЛОНИТЬ]"));
        denyButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friend deny"));
        denyButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
            new ComponentBuilder(ColorUtils.colorize("&cНажмите чтобы отклонить запрос")).create()));

        // Both buttons are sent as one component array so they appear on the same chat line.
        target.spigot().sendMessage(new BaseComponent[]{acceptButton, denyButton});

        target.sendMessage("");
        target.sendMessage(ColorUtils.colorize("&eЗапрос истечет через &6" + plugin.getConfigManager().getRequestExpireTime() + "&e секунд"));
        target.sendMessage(ColorUtils.colorize("&6▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬"));

        // Звук уведомления
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.5f);
    }

    /**
     * Expiry is checked lazily here as well as by the timer. Example: with an expire time of 60,
     * the limit is 60000 ms, and a request made 61000 ms ago gives 61000 > 60000, so the entry is
     * dropped and false is returned.
     */
    public boolean hasPendingRequest(Player player) {
        RequestData data = pendingRequests.get(player.getUniqueId());
        if (data == null) return false;

        // Проверяем не истек ли запрос
        int expireTime = plugin.getConfigManager().getRequestExpireTime() * 1000; // в миллисекундах
        if (expireTime > 0 && (System.currentTimeMillis() - data.timestamp) > expireTime) {
            pendingRequests.remove(player.getUniqueId());
            return false;
        }

        return true;
    }

    /**
     * Age is not checked here. Returns null both when no entry exists and when the sender is not
     * online.
     */
    public Player getRequester(Player player) {
        RequestData data = pendingRequests.get(player.getUniqueId());
        return data != null ? Bukkit.getPlayer(data.requesterUUID) : null;
    }

    /**
     * The entry is removed first, so it is used up even when the sender has gone offline and no
     * friendship is added.
     */
    public void acceptRequest(Player player) {
        RequestData data = pendingRequests.remove(player.getUniqueId());
        if (data == null) {
            sendMessage(player, "&c✗ &cЗапрос в друзья истек или не найден!");
            return;
        }

        // Bukkit.getPlayer returns null for offline players; isOnline is checked as well before
        // messaging.
        Player requester = Bukkit.getPlayer(data.requesterUUID);
        if (requester != null && requester.isOnline()) {
            // Добавляем друг друга
            plugin.getFriendManager().addFriendship(data.requesterUUID, player.getUniqueId());

            // Уведомления
            sendMessage(requester, "&a✓ &aИгрок &2" + player.getName() + " &aпринял ваш запрос в друзья!");
            sendMessage(player, "&a✓ &aВы приняли запрос в друзья от &2" + requester.getName() + "&a!");

            // Звуки
            requester.playSound(requester.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

            // Дополнительное сообщение, если включены уведомления о входе/выходе
            if (plugin.getConfigManager().areJoinLeaveNotificationsEnabled()) {
                sendMessage(requester, "&bТеперь вы друзья с &3" + player.getName() + "&b!");
                sendMessage(player, "&bТеперь вы друзья с &3" + requester.getName() + "&b!");
            }
        } else {
            sendMessage(player, "&c✗ &cИгрок, отправивший запрос, больше не в сети!");
        }
    }

    /**
     * The entry is removed before the online check, so denying an offline sender's request still
     * clears it, but nobody is messaged.
     */
    public void denyRequest(Player player) {
        RequestData data = pendingRequests.remove(player.getUniqueId());
        if (data == null) {
            sendMessage(player, "&c✗ &cЗапрос в друзья истек или не найден!");
            return;
        }

        Player requester = Bukkit.getPlayer(data.requesterUUID);
        if (requester != null && requester.isOnline()) {
            sendMessage(requester, "&c✗ &cИгрок &4" + player.getName() + " &cотклонил ваш запрос в друзья.");
            sendMessage(player, "&c✗ &cВы отклонили запрос в друзья от &4" + requester.getName() + "&c.");

            // Звук
            requester.playSound(requester.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
        }
    }

    /**
     * Removes without any message to either player.
     */
    public void removeRequest(Player player) {
        pendingRequests.remove(player.getUniqueId());
    }

    /**
     * Runs on the server's main thread via runTaskTimer; 6000 ticks is five minutes at the nominal
     * 20 ticks per second, and the first run also waits that long.
     */
    private void startExpirationCheck() {
        // Проверяем истечение запросов каждые 6000 тиков
        new BukkitRunnable() {
            @Override
            public void run() {
                cleanupExpiredRequests();
            }
        }.runTaskTimer(plugin, 6000L, 6000L);
    }

    private void cleanupExpiredRequests() {
        int expireTime = plugin.getConfigManager().getRequestExpireTime() * 1000; // в миллисекундах
        // A non-positive configured time means requests never expire, matching the same rule in
        // hasPendingRequest.
        if (expireTime <= 0) return; // Запросы не истекают

        long currentTime = System.currentTimeMillis();

        // The predicate notifies the online target as a side effect, then returns true so removeIf
        // drops the entry; one currentTime is used for every entry in the pass.
        pendingRequests.entrySet().removeIf(entry -> {
            if ((currentTime - entry.getValue().timestamp) > expireTime) {
                Player target = Bukkit.getPlayer(entry.getKey());
                if (target != null && target.isOnline()) {
                    sendMessage(target, "&c✗ &cОдин из ваших запросов в друзья истек!");
                }
                return true;
            }
            return false;
        });
    }

    private void sendMessage(Player player, String message) {
        player.sendMessage(ColorUtils.colorize(message));
    }

    /**
     * Only reads the config flag.
     */
    public boolean shouldAutoAccept() {
        return plugin.getConfigManager().isAutoAcceptRequestsEnabled();
    }

    /**
     * Because the map holds one entry per target, the count is always 0 or 1, and an expired entry
     * still counts until something removes it.
     */
    public int getPendingRequestCount(Player player) {
        return pendingRequests.containsKey(player.getUniqueId()) ? 1 : 0;
    }

    /**
     * Clears the map only; the repeating cleanup task keeps running.
     */
    public void clearAllRequests() {
        pendingRequests.clear();
    }
}
