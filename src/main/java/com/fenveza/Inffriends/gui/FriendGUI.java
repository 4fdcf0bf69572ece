/*
 * Builds and drives a per-player chest menu that lists the player's friends, online ones first,
 * above a configurable bottom panel. It turns clicks on that menu into a teleport, a friend
 * removal or a queued private message. openFriendList builds the inventory, records it in
 * playerGuis and opens it one tick later. The click, drag and close handlers use that map to
 * recognise the menu, and they forget it once it closes. Each item comes from the optional items
 * class when that class is present and configured, and otherwise from a configured material, with
 * its name and lore filled from config templates. A shift-click stores the target in
 * pendingMessages, and the next handlePlayerChat call for that player consumes it and delivers the
 * text.
 */
package com.fenveza.Inffriends.gui;

import com.fenveza.Inffriends.InfFriends;
import com.fenveza.Inffriends.util.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class FriendGUI implements Listener {

    private final InfFriends plugin;
    /**
     * Maps each player to the menu inventory most recently built for them. The entry lives from
     * openFriendList until any inventory close by that player, and its presence is how the event
     * handlers tell the menu apart from other inventories.
     */
    private final Map<UUID, Inventory> playerGuis;
    /**
     * Holds, per player, the friend name chosen by a shift-click. The next handlePlayerChat call
     * removes it, so one click allows one message.
     */
    private final Map<UUID, String> pendingMessages;
    /**
     * Set once in the constructor by probing for the optional items class. When it is false, every
     * item is built from configured materials.
     */
    private boolean oraxenEnabled = false;

    /**
     * Probes the optional class by name and catches ClassNotFoundException, so the plugin runs
     * without that dependency. It then registers this object for inventory events, so constructing
     * it is enough to make the handlers live.
     */
    public FriendGUI(InfFriends plugin) {
        this.plugin = plugin;
        this.playerGuis = new HashMap<>();
        this.pendingMessages = new HashMap<>();
        
        try {
            Class.forName("io.th0rgal.oraxen.api.OraxenItems");
            oraxenEnabled = true;
            plugin.getLogger().info("Oraxen обнаружен! Активирована поддержка Oraxen предметов.");
        } catch (ClassNotFoundException e) {
            oraxenEnabled = false;
            plugin.getLogger().info("Oraxen не обнаружен. Используются стандартные предметы.");
        }
        
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public boolean isGuiEnabled() {
        return plugin.getConfigManager().isGuiEnabled();
    }

    public boolean isTeleportAllowed() {
        return plugin.getConfigManager().isTeleportAllowed();
    }

    public boolean isMessagesAllowed() {
        return plugin.getConfigManager().isMessagesAllowed();
    }

    /**
     * True only between a shift-click on a friend and the following handlePlayerChat call or
     * cleanupPlayerData.
     */
    public boolean hasPendingMessage(Player player) {
        return pendingMessages.containsKey(player.getUniqueId());
    }

    /**
     * Friends fill slots from 0 in two passes, online then offline, so online friends always come
     * first. Past 45 friends the rest are left out. Example: 50 friends with 3 online give 3
     * online items in slots 0 to 2 and 42 offline items in slots 3 to 44.
     */
    public void openFriendList(Player player) {
        if (!isGuiEnabled()) {
            ColorUtils.sendMessage(player, "&c☓ GUI отключено в конфигурации плагина");
            return;
        }

        try {
            // Безопасно закрываем текущее GUI если есть
            if (player.getOpenInventory() != null && playerGuis.containsKey(player.getUniqueId())) {
                player.closeInventory();
            }

            List<String> friendNames = plugin.getFriendManager().getFriendNames(player.getUniqueId());
            // Only its size is used, as the online count in the bottom panel. Which items show as
            // online is decided separately, by an exact-name lookup in the loops below.
            List<Player> onlineFriends = plugin.getFriendManager().getOnlineFriends(player.getUniqueId());

            // Создаем новый инвентарь
            int guiSize = plugin.getConfigManager().getGuiSize();
            String guiTitle = ColorUtils.colorize(plugin.getConfigManager().getGuiTitle());
            
            Inventory gui = Bukkit.createInventory(player, guiSize, guiTitle);

            // Recorded before the delayed open so that clicks on this inventory are recognised as
            // soon as it appears.
            playerGuis.put(player.getUniqueId(), gui);

            // Добавляем онлайн друзей
            int slot = 0;
            for (String friendName : friendNames) {
                Player friend = Bukkit.getPlayerExact(friendName);
                if (friend != null && friend.isOnline()) {
                    // Slots 45 and above are never given to friends; the bottom panel items go
                    // into configured slots.
                    if (slot >= 45) break;
                    ItemStack friendItem = createOnlineFriendItem(friend);
                    gui.setItem(slot, friendItem);
                    slot++;
                }
            }

            // Добавляем офлайн друзей
            for (String friendName : friendNames) {
                Player friend = Bukkit.getPlayerExact(friendName);
                // Any name that does not resolve to an online player, including unknown names, is
                // listed as offline.
                if (friend == null || !friend.isOnline()) {
                    if (slot >= 45) break;
                    ItemStack friendItem = createOfflineFriendItem(friendName);
                    gui.setItem(slot, friendItem);
                    slot++;
                }
            }

            // Panel items are set after the friends, so a configured panel slot below 45
            // overwrites the friend item in that slot.
            addBottomPanel(gui, player, onlineFriends.size(), friendNames.size());

            // Безопасно открываем инвентарь
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    player.openInventory(gui);
                }
            }, 1L);

        } catch (Exception e) {
            ColorUtils.sendMessage(player, "&c☓ Ошибка при открытии GUI");
            plugin.getLogger().severe("Error opening GUI: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tries the configured optional item first. If the class is missing, the id is empty, the
     * lookup returns null or anything throws, it falls back to the configured material, and to a
     * player head when the material name is unknown.
     */
    private ItemStack createOnlineFriendItem(Player friend) {
        String oraxenId = plugin.getConfigManager().getOraxenId("online-friend");
        if (oraxenEnabled && !oraxenId.isEmpty()) {
            try {
                Class<?> oraxenItemsClass = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
                // Looks up the method by reflection and calls it statically with a null receiver
                // on every build, so no compile-time link to that class is needed.
                Object oraxenItem = oraxenItemsClass.getMethod("getItemById", String.class).invoke(null, oraxenId);
                if (oraxenItem != null) {
                    ItemStack item = (ItemStack) oraxenItem;
                    ItemMeta meta = item.getItemMeta();
                    setupOnlineFriendMeta(meta, friend);
                    item.setItemMeta(meta);
                    return item;
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Не удалось создать Oraxen предмет: " + oraxenId);
            }
        }

        String materialName = plugin.getConfigManager().getItemMaterial("online-friend");
        Material material = Material.getMaterial(materialName);
        if (material == null) {
            material = Material.PLAYER_HEAD;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            int customModelData = plugin.getConfigManager().getCustomModelData("online-friend");
            // Zero or a negative value means no custom model data. NoSuchMethodError is caught for
            // server versions whose API lacks the setter.
            if (customModelData > 0) {
                try {
                    meta.setCustomModelData(customModelData);
                } catch (NoSuchMethodError e) {
                    plugin.getLogger().warning("CustomModelData не поддерживается на этой версии Minecraft");
                }
            }

            setupOnlineFriendMeta(meta, friend);
            item.setItemMeta(meta);

            // Only a player head gets the friend as owner, so that it shows the friend's skin. The
            // skull meta is written back so the owner change reaches the item.
            if (material == Material.PLAYER_HEAD && meta instanceof SkullMeta) {
                SkullMeta skullMeta = (SkullMeta) meta;
                skullMeta.setOwningPlayer(friend);
                item.setItemMeta(skullMeta);
            }
        }

        return item;
    }

    /**
     * Replaces placeholders before calling colorize, so colour codes inside templates and values
     * are translated together. Lore lines are filtered by fixed phrases: a line containing the
     * teleport, message, location or health wording is dropped when that feature is off in config.
     * The hint text in config must therefore keep those phrases for the toggle to hide it.
     */
    private void setupOnlineFriendMeta(ItemMeta meta, Player friend) {
        String name = plugin.getConfigManager().getGuiItemName("online-friend")
                .replace("{player}", friend.getName());
        meta.setDisplayName(ColorUtils.colorize(name));

        List<String> lore = new ArrayList<>();
        for (String line : plugin.getConfigManager().getGuiItemLore("online-friend")) {
            line = line.replace("{player}", friend.getName())
                      .replace("{location}", getFormattedLocation(friend.getLocation()))
                      .replace("{health}", String.format("%.1f", friend.getHealth()));

            if (line.contains("ЛКМ - Телепортироваться") && !isTeleportAllowed()) continue;
            if (line.contains("Shift+ЛКМ - Написать сообщение") && !isMessagesAllowed()) continue;
            if (line.contains("Местоположение") && !plugin.getConfigManager().isShowLocationEnabled()) continue;
            if (line.contains("Здоровье") && !plugin.getConfigManager().isShowHealthEnabled()) continue;

            lore.add(ColorUtils.colorize(line));
        }
        meta.setLore(lore);
    }

    /**
     * Uses the same fallback chain as the online item, keyed on the offline-friend config section.
     * Only the name is available, because the friend may not be loaded as a Player.
     */
    private ItemStack createOfflineFriendItem(String friendName) {
        String oraxenId = plugin.getConfigManager().getOraxenId("offline-friend");
        if (oraxenEnabled && !oraxenId.isEmpty()) {
            try {
                Class<?> oraxenItemsClass = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
                Object oraxenItem = oraxenItemsClass.getMethod("getItemById", String.class).invoke(null, oraxenId);
                if (oraxenItem != null) {
                    ItemStack item = (ItemStack) oraxenItem;
                    ItemMeta meta = item.getItemMeta();
                    setupOfflineFriendMeta(meta, friendName);
                    item.setItemMeta(meta);
                    return item;
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Не удалось создать Oraxen предмет: " + oraxenId);
            }
        }

        String materialName = plugin.getConfigManager().getItemMaterial("offline-friend");
        Material material = Material.getMaterial(materialName);
        if (material == null) {
            material = Material.PLAYER_HEAD;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            int customModelData = plugin.getConfigManager().getCustomModelData("offline-friend");
            if (customModelData > 0) {
                try {
                    meta.setCustomModelData(customModelData);
                } catch (NoSuchMethodError e) {
                    plugin.getLogger().warning("CustomModelData не поддерживается на этой версии Minecraft");
                }
            }

            setupOfflineFriendMeta(meta, friendName);
            item.setItemMeta(meta);

            if (material == Material.PLAYER_HEAD && meta instanceof SkullMeta) {
                SkullMeta skullMeta = (SkullMeta) meta;
                try {
                    // Resolving an owner by name can fail. On any exception the item becomes a
                    // skeleton skull, its meta is fetched again for the new type, and the name and
                    // lore are applied anew.
                    skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(friendName));
                    item.setItemMeta(skullMeta);
                } catch (Exception e) {
                    item.setType(Material.SKELETON_SKULL);
                    ItemMeta newMeta = item.getItemMeta();
                    if (newMeta != null) {
                        setupOfflineFriendMeta(newMeta, friendName);
                        item.setItemMeta(newMeta);
                    }
                }
            }
        }

        return item;
    }

    /**
     * Unlike the online lore, no lines are filtered here; each template line only gets {player}
     * and {last-seen} filled in.
     */
    private void setupOfflineFriendMeta(ItemMeta meta, String friendName) {
        String name = plugin.getConfigManager().getGuiItemName("offline-friend")
                .replace("{player}", friendName);
        meta.setDisplayName(ColorUtils.colorize(name));

        List<String> lore = new ArrayList<>();
        for (String line : plugin.getConfigManager().getGuiItemLore("offline-friend")) {
            line = line.replace("{player}", friendName)
                      .replace("{last-seen}", getLastSeen(friendName));
            lore.add(ColorUtils.colorize(line));
        }
        meta.setLore(lore);
    }

    /**
     * Uses block coordinates, which floor the position, so 10.7, 64.0, -3.2 prints as X: 10, Y:
     * 64, Z: -4.
     */
    private String getFormattedLocation(Location loc) {
        return String.format("X: %d, Y: %d, Z: %d", 
                loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    /**
     * A last-played time of zero means the server has no record of the player joining, and is
     * reported as never. An online player gets the online text; otherwise the elapsed milliseconds
     * go to formatTimeDifference. Any exception yields the unknown text and a logged warning.
     */
    private String getLastSeen(String playerName) {
        try {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
            if (offlinePlayer == null) return "Никогда";

            long lastPlayed = offlinePlayer.getLastPlayed();
            if (lastPlayed == 0) return "Никогда";

            // Если игрок онлайн, покажем "Сейчас онлайн"
            if (offlinePlayer.isOnline()) {
                return "Сейчас онлайн";
            }

            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastPlayed;

            return formatTimeDifference(timeDiff);
        } catch (Exception e) {
            plugin.getLogger().warning("Ошибка при получении времени последнего входа для " + playerName + ": " + e.getMessage());
            return "Неизвестно";
        }
    }

    /**
     * Returns only the largest non-zero unit. Months are days divided by 30 and years are days
     * divided by 365, so weeks show only from 7 to 29 days. Example: 45 days gives weeks 6, months
     * 1 and years 0, so the result is 1 month; 400 days gives 1 year. Anything under 60 seconds
     * gives the less-than-a-minute text.
     */
    private String formatTimeDifference(long timeDiff) {
        long seconds = timeDiff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long weeks = days / 7;
        long months = days / 30;
        long years = days / 365;

        if (years > 0) {
            return years + " " + pluralize(years, "год", "года", "лет");
        }
        if (months > 0) {
            return months + " " + pluralize(months, "месяц", "месяца", "месяцев");
        }
        if (weeks > 0) {
            return weeks + " " + pluralize(weeks, "неделю", "недели", "недель");
        }
        if (days > 0) {
            return days + " " + pluralize(days, "день", "дня", "дней");
        }
        if (hours > 0) {
            return hours + " " + pluralize(hours, "час", "часа", "часов");
        }
        if (minutes > 0) {
            return minutes + " " + pluralize(minutes, "минуту", "минуты", "минут");
        }
        return "Менее минуты";
    }

    /**
     * Chooses among three word forms by the last digits. When the last two digits are 5 to 20, the
     * third form is used. Otherwise a last digit of 1 takes the first form, 2 to 4 takes the
     * second, and the rest take the third. Examples: 21 gives one, 23 gives two, 12 gives five, 25
     * gives five.
     */
    private String pluralize(long number, String one, String two, String five) {
        number = Math.abs(number) % 100;
        if (number >= 5 && number <= 20) {
            return five;
        }
        number %= 10;
        if (number == 1) {
            return one;
        }
        if (number >= 2 && number <= 4) {
            return two;
        }
        return five;
    }

    /**
     * Fills placeholders for the info item only. Refresh, close and decoration get empty maps, so
     * their templates are used as written. The on and off values carry colour codes, which
     * setupItemMeta translates after substitution.
     */
    private void addBottomPanel(Inventory gui, Player player, int onlineCount, int totalCount) {
        Map<String, String> infoPlaceholders = new HashMap<>();
        infoPlaceholders.put("{total}", String.valueOf(totalCount));
        infoPlaceholders.put("{online}", String.valueOf(onlineCount));
        // The offline count is derived, e.g. 10 friends with 3 online gives 7.
        infoPlaceholders.put("{offline}", String.valueOf(totalCount - onlineCount));
        infoPlaceholders.put("{teleport-status}", isTeleportAllowed() ? "✓" : "☓");
        infoPlaceholders.put("{messages-status}", isMessagesAllowed() ? "✓" : "☓");
        infoPlaceholders.put("{location-status}", plugin.getConfigManager().isShowLocationEnabled() ? "✓" : "☓");
        infoPlaceholders.put("{health-status}", plugin.getConfigManager().isShowHealthEnabled() ? "✓" : "☓");
        infoPlaceholders.put("{teleport-value}", isTeleportAllowed() ? "&aВКЛ" : "&cВЫКЛ");
        infoPlaceholders.put("{messages-value}", isMessagesAllowed() ? "&aВКЛ" : "&cВЫКЛ");
        infoPlaceholders.put("{location-value}", plugin.getConfigManager().isShowLocationEnabled() ? "&aВКЛ" : "&cВЫКЛ");
        infoPlaceholders.put("{health-value}", plugin.getConfigManager().isShowHealthEnabled() ? "&aВКЛ" : "&cВЫКЛ");

        ItemStack info = createGuiItem("info", infoPlaceholders);
        gui.setItem(plugin.getConfigManager().getSlot("info"), info);

        ItemStack refresh = createGuiItem("refresh", new HashMap<>());
        gui.setItem(plugin.getConfigManager().getSlot("refresh"), refresh);

        ItemStack close = createGuiItem("close", new HashMap<>());
        gui.setItem(plugin.getConfigManager().getSlot("close"), close);

        ItemStack decoration = createGuiItem("decoration", new HashMap<>());
        int startSlot = plugin.getConfigManager().getSlot("decoration-start");
        int endSlot = plugin.getConfigManager().getSlot("decoration-end");
        
        // The range is inclusive at both ends, and an end below the start places nothing. Example:
        // with start 45, end 53, info 49, refresh 45 and close 53, decoration goes into slots 46,
        // 47, 48, 50, 51 and 52.
        for (int i = startSlot; i <= endSlot; i++) {
            // The info, refresh and close slots are skipped so decoration placed across the range
            // does not overwrite those buttons.
            if (i != plugin.getConfigManager().getSlot("info") && i != plugin.getConfigManager().getSlot("refresh")
                    && i != plugin.getConfigManager().getSlot("close")) {
                gui.setItem(i, decoration);
            }
        }
    }

    /**
     * Follows the same lookup order as the friend items, but falls back to stone for an unknown
     * material and sets no owner.
     */
    private ItemStack createGuiItem(String itemType, Map<String, String> placeholders) {
        String oraxenId = plugin.getConfigManager().getOraxenId(itemType);
        if (oraxenEnabled && !oraxenId.isEmpty()) {
            try {
                Class<?> oraxenItemsClass = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
                Object oraxenItem = oraxenItemsClass.getMethod("getItemById", String.class).invoke(null, oraxenId);
                if (oraxenItem != null) {
                    ItemStack item = (ItemStack) oraxenItem;
                    ItemMeta meta = item.getItemMeta();
                    // Meta is checked for null here, unlike in the friend item path, before the
                    // name and lore are applied.
                    if (meta != null) {
                        setupItemMeta(meta, itemType, placeholders);
                        item.setItemMeta(meta);
                    }
                    return item;
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Не удалось создать Oraxen предмет: " + oraxenId);
            }
        }

        String materialName = plugin.getConfigManager().getItemMaterial(itemType);
        Material material = Material.getMaterial(materialName);
        if (material == null) {
            material = Material.STONE;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            int customModelData = plugin.getConfigManager().getCustomModelData(itemType);
            if (customModelData > 0) {
                try {
                    meta.setCustomModelData(customModelData);
                } catch (NoSuchMethodError e) {
                    plugin.getLogger().warning("CustomModelData не поддерживается на этой версии Minecraft");
                }
            }

            setupItemMeta(meta, itemType, placeholders);
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Replaces every placeholder key in the name and in each lore line. No key contains another,
     * so the map's iteration order does not change the result.
     */
    private void setupItemMeta(ItemMeta meta, String itemType, Map<String, String> placeholders) {
        String name = plugin.getConfigManager().getGuiItemName(itemType);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            name = name.replace(entry.getKey(), entry.getValue());
        }
        meta.setDisplayName(ColorUtils.colorize(name));

        List<String> lore = new ArrayList<>();
        for (String line : plugin.getConfigManager().getGuiItemLore(itemType)) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                line = line.replace(entry.getKey(), entry.getValue());
            }
            lore.add(ColorUtils.colorize(line));
        }
        meta.setLore(lore);
    }

    /**
     * Only clicks inside this player's own tracked GUI are handled; clicks in the player's
     * inventory below pass through, except shift-clicks, which would move an item into the GUI.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        
        Inventory clickedInventory = event.getClickedInventory();
        // Clicks outside any inventory, and players without a tracked menu, are ignored entirely.
        if (clickedInventory == null || !playerGuis.containsKey(player.getUniqueId())) {
            return;
        }
        
        Inventory playerGui = playerGuis.get(player.getUniqueId());
        if (!clickedInventory.equals(playerGui)) {
            if (event.isShiftClick()) event.setCancelled(true);
            return;
        }

        // Every click on the menu itself is cancelled before any branch, so no item can be taken
        // out, even from empty or unhandled slots.
        event.setCancelled(true);

        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType() == Material.AIR) {
            return;
        }

        int slot = event.getSlot();

        // Обработка кнопок нижней панели
        if (slot == plugin.getConfigManager().getSlot("info")) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            return;
        }

        // Closing first fires onInventoryClose and drops the map entry. The reopen two ticks later
        // rebuilds the list from current data.
        if (slot == plugin.getConfigManager().getSlot("refresh")) {
            player.closeInventory();
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    openFriendList(player);
                }
            }, 2L);
            return;
        }

        if (slot == plugin.getConfigManager().getSlot("close")) {
            player.closeInventory();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 0.5f);
            return;
        }

        int decorationStart = plugin.getConfigManager().getSlot("decoration-start");
        int decorationEnd = plugin.getConfigManager().getSlot("decoration-end");
        
        // Decoration slots do nothing; all other slots fall through to the friend handler.
        if (slot >= decorationStart && slot <= decorationEnd) {
            return;
        }

        handleFriendClick(player, item, event.isRightClick(), event.isShiftClick());
    }

    /**
     * Takes the friend name from the item's display name, with colour codes removed and trimmed,
     * so it works only when the configured name template renders to the bare player name. Names
     * equal to the panel button names are rejected. Shift plus left click queues a message, right
     * click removes the friend and reopens the list, and a plain left click teleports when
     * allowed.
     */
    private void handleFriendClick(Player player, ItemStack item, boolean isRightClick, boolean isShiftClick) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) {
            return;
        }

        String displayName = meta.getDisplayName();
        String friendName = ColorUtils.stripColor(displayName).trim();

        if (friendName.isEmpty() ||
                friendName.equals(ColorUtils.stripColor(plugin.getConfigManager().getGuiItemName("info"))) ||
                friendName.equals(ColorUtils.stripColor(plugin.getConfigManager().getGuiItemName("refresh"))) ||
                friendName.equals(ColorUtils.stripColor(plugin.getConfigManager().getGuiItemName("close"))) ||
                friendName.equals(" ")) {
            return;
        }

        Player friend = Bukkit.getPlayerExact(friendName);
        // Continues when the name resolves to an online player or appears in the player's friend
        // names; otherwise the click is ignored.
        if (friend == null && !plugin.getFriendManager().getFriendNames(player.getUniqueId()).contains(friendName)) {
            return;
        }

        // Checked before the right-click branch. With messages disabled, a shift-left click falls
        // through to the teleport branch.
        if (isShiftClick && !isRightClick && isMessagesAllowed()) {
            player.closeInventory();
            // Stored after closing; the close event clears only playerGuis, so this entry is left
            // in place.
            pendingMessages.put(player.getUniqueId(), friendName);

            String pendingMessage = plugin.getConfigManager().getGuiMessage("pending-message")
                    .replace("{player}", friendName);
            String cancelHint = plugin.getConfigManager().getGuiMessage("cancel-hint");

            player.sendMessage(ColorUtils.colorize(pendingMessage));
            player.sendMessage(ColorUtils.colorize(cancelHint));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f, 1.5f);
            return;
        }

        if (isRightClick) {
            // Resolves the friend's UUID from the name through the server's offline player lookup.
            plugin.getFriendManager().removeFriendship(player.getUniqueId(), Bukkit.getOfflinePlayer(friendName).getUniqueId());

            String friendRemovedMessage = plugin.getConfigManager().getGuiMessage("friend-removed")
                    .replace("{player}", friendName);
            player.sendMessage(ColorUtils.colorize(friendRemovedMessage));
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);

            // Closes the menu and reopens it two ticks later, so the removed friend is gone from
            // the rebuilt list.
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    openFriendList(player);
                }
            }, 2L);

        } else if (isTeleportAllowed()) {
            // Looks the name up again here. A friend who is not online gets the player-offline
            // message instead of a teleport.
            Player onlineFriend = Bukkit.getPlayerExact(friendName);
            if (onlineFriend != null && onlineFriend.isOnline()) {
                player.closeInventory();
                player.teleport(onlineFriend.getLocation());

                String teleportedMessage = plugin.getConfigManager().getGuiMessage("teleported")
                        .replace("{player}", friendName);
                player.sendMessage(ColorUtils.colorize(teleportedMessage));
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
            } else {
                String playerOfflineMessage = plugin.getConfigManager().getGuiMessage("player-offline")
                        .replace("{player}", friendName);
                player.sendMessage(ColorUtils.colorize(playerOfflineMessage));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
            }
        }
    }

    /**
     * Acts only when a target is pending. The entry is removed before anything else, so any
     * message ends the pending state, including either cancel word matched case-insensitively. The
     * text is sent to the friend if they are online at that moment; otherwise the sender is told
     * the friend is offline.
     */
    public void handlePlayerChat(Player player, String message) {
        if (pendingMessages.containsKey(player.getUniqueId())) {
            String friendName = pendingMessages.remove(player.getUniqueId());

            if (message.equalsIgnoreCase("отмена") || message.equalsIgnoreCase("cancel")) {
                String messageCancelled = plugin.getConfigManager().getGuiMessage("message-cancelled");
                player.sendMessage(ColorUtils.colorize(messageCancelled));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                return;
            }

            Player friend = Bukkit.getPlayerExact(friendName);
            if (friend != null && friend.isOnline()) {
                friend.sendMessage(ColorUtils.colorize(
                        "&3✉ От &b" + player.getName() + "&3: &f" + message));

                player.sendMessage(ColorUtils.colorize(
                        "&3✉ К &b" + friendName + "&3: &f" + message));

                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
            } else {
                String playerOfflineMessage = plugin.getConfigManager().getGuiMessage("player-offline")
                        .replace("{player}", friendName);
                player.sendMessage(ColorUtils.colorize(playerOfflineMessage));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (playerGuis.containsKey(player.getUniqueId()) && 
            event.getInventory().equals(playerGuis.get(player.getUniqueId()))) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        playerGuis.remove(player.getUniqueId());
    }

    // Очистка данных игрока
    public void cleanupPlayerData(Player player) {
        playerGuis.remove(player.getUniqueId());
        pendingMessages.remove(player.getUniqueId());
    }
}
