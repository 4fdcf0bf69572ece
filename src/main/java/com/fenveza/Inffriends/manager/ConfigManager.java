/*
 * Loads the plugin's config.yml and a separate messages.yml from the plugin data folder and serves
 * typed lookups over both. loadConfigs must run once before any getter: it copies bundled defaults
 * to disk when they are absent, then caches both parsed configurations in fields that every getter
 * reads. reloadConfigs re-reads both files into the same fields and reuses the messages file path
 * set during loadConfigs. Setting getters read config.yml with hard-coded fallbacks. Text getters
 * read messages.yml and fall back to built-in strings, keyed by a category prefix plus a name the
 * caller supplies.
 */
package com.fenveza.Inffriends.manager;

import com.fenveza.Inffriends.InfFriends;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final InfFriends plugin;
    /**
     * Cached view of config.yml. It is null until loadConfigs runs and is reassigned on reload, so
     * a reference obtained earlier from getConfig keeps pointing at the old object.
     */
    private FileConfiguration config;
    /**
     * Parsed on its own with YamlConfiguration, because the plugin's built-in config handling
     * covers only config.yml.
     */
    private FileConfiguration messagesConfig;
    private File configFile;
    /**
     * Assigned only in createMessagesFile. reloadConfigs reads it too, so calling reloadConfigs
     * before loadConfigs would pass a null file to the loader.
     */
    private File messagesFile;

    public ConfigManager(InfFriends plugin) {
        this.plugin = plugin;
    }

    public void loadConfigs() {
        // Writes the bundled config.yml into the data folder only when none exists there, so any
        // edits the user has made are kept.
        plugin.saveDefaultConfig();
        // Must come before the parse below, because it both assigns messagesFile and makes sure
        // the file is on disk.
        createMessagesFile();

        config = plugin.getConfig();
        // If the file cannot be read, loadConfiguration returns an empty configuration rather than
        // throwing. Every message lookup then falls through to the built-in defaults.
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);

        setupDefaults();
    }

    private void createMessagesFile() {
        messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            // The false flag forbids overwriting an existing file. The exists check above already
            // skips the copy and the warning the copy would log.
            plugin.saveResource("messages.yml", false);
        }
    }

    private void setupDefaults() {
    }

    public void saveConfig() {
        // Persists only config.yml. Nothing in this class ever writes messages.yml back to disk.
        plugin.saveConfig();
    }

    public void reloadConfigs() {
        // Reloading replaces the plugin's config object, so the field must be re-fetched on the
        // next line or it would keep serving the old values.
        plugin.reloadConfig();
        config = plugin.getConfig();
        // Re-parses from the path stored at load time. Edits made to messages.yml since then
        // become visible to every message getter.
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    // ==================== НАСТРОЙКИ ПЛАГИНА (config.yml) ====================
    public boolean isPvpProtectionEnabled() {
        // Yields true when the key is missing or its value is not a boolean. Most switches in this
        // class default to on; auto-accept defaults to off.
        return config.getBoolean("settings.pvp-protection", true);
    }

    public boolean areJoinLeaveNotificationsEnabled() {
        return config.getBoolean("settings.join-leave-notifications", true);
    }

    public int getMaxFriends() {
        // Both a missing key and a non-numeric value give the fallback. Here that is 0, and no
        // limit check is done in this class.
        return config.getInt("settings.max-friends", 0);
    }

    public boolean isAutoAcceptRequestsEnabled() {
        return config.getBoolean("settings.auto-accept-requests", false);
    }

    public int getRequestExpireTime() {
        // Falls back to 300 when the key is absent. The number is returned as stored, with no
        // range check.
        return config.getInt("settings.request-expire-time", 300);
    }

    public boolean isSitEnabled() {
        return config.getBoolean("settings.sit-enabled", true);
    }

    // ==================== НАСТРОЙКИ GUI (config.yml) ====================
    public boolean isGuiEnabled() {
        return config.getBoolean("gui.enabled", true);
    }

    public boolean isTeleportAllowed() {
        return config.getBoolean("gui.allow-teleport", true);
    }

    public boolean isMessagesAllowed() {
        return config.getBoolean("gui.allow-messages", true);
    }

    public boolean isShowLocationEnabled() {
        return config.getBoolean("gui.show-location", true);
    }

    public boolean isShowHealthEnabled() {
        return config.getBoolean("gui.show-health", true);
    }

    public boolean isShowGuiSettings() {
        return config.getBoolean("gui.show-gui-settings", true);
    }

    public String getGuiTitle() {
        // The title is returned with its ampersand colour codes untranslated.
        return config.getString("gui.title", "&6Друзья");
    }

    public int getGuiSize() {
        // Returned without any check against the sizes an inventory accepts.
        return config.getInt("gui.size", 54);
    }

    // ==================== НАСТРОЙКИ ПРЕДМЕТОВ GUI (config.yml) ====================
    public String getItemMaterial(String itemType) {
        // The path is built from the item type. For example, itemType "refresh" reads
        // gui.items.refresh.material and falls back to "STONE". The text comes back as written,
        // without validation.
        return config.getString("gui.items." + itemType + ".material", "STONE");
    }

    public String getOraxenId(String itemType) {
        return config.getString("gui.items." + itemType + ".oraxen-id", "");
    }

    public int getCustomModelData(String itemType) {
        // Returns 0 when the item has no custom-model-data entry.
        return config.getInt("gui.items." + itemType + ".custom-model-data", 0);
    }

    public int getSlot(String slotType) {
        // slotType "close" reads gui.slots.close. A missing entry gives slot 0, so several
        // unconfigured slot types would all map to the same index.
        return config.getInt("gui.slots." + slotType, 0);
    }

    // ==================== ПОЛУЧЕНИЕ СООБЩЕНИЙ (messages.yml) ====================

    // Основные сообщения
    public String getMessage(String key) {
        // Сначала проверяем файл пользователя
        String message = messagesConfig.getString(key);
        // An empty string counts as absent. A blank entry in messages.yml therefore cannot silence
        // a message; it brings back the built-in text.
        if (message != null && !message.isEmpty()) {
            return message;
        }

        // Если нет в файле пользователя, возвращаем дефолтное значение из кода
        return getDefaultMessage(key);
    }

    /**
     * The prefix wrappers only build the full key. getCommandMessage("help-add") looks up
     * commands.help-add, and if messages.yml lacks it, the built-in help line is returned with no
     * placeholders substituted.
     */
    public String getCommandMessage(String key) {
        return getMessage("commands." + key);
    }

    public String getErrorMessage(String key) {
        return getMessage("errors." + key);
    }

    public String getSuccessMessage(String key) {
        return getMessage("success." + key);
    }

    public String getInfoMessage(String key) {
        return getMessage("info." + key);
    }

    public String getGuiMessage(String key) {
        return getMessage("gui." + key);
    }

    public String getRequestMessage(String key) {
        return getMessage("requests." + key);
    }

    public String getGuiItemName(String itemType) {
        // Unlike getMessage, this uses getString's default, which applies only when the key is
        // missing. An empty name stored in the file is returned as it is.
        return messagesConfig.getString("gui.items." + itemType + ".name",
                getDefaultItemName(itemType));
    }

    public List<String> getGuiItemLore(String itemType) {
        // getStringList gives an empty list rather than null when the key is missing, so the
        // isEmpty check covers both the missing case and an explicitly empty list.
        List<String> lore = messagesConfig.getStringList("gui.items." + itemType + ".lore");
        if (lore.isEmpty()) {
            return getDefaultItemLore(itemType);
        }
        return lore;
    }

    // Дефолтные сообщения (на случай отсутствия в файле)
    private String getDefaultMessage(String key) {
        // Matches full dotted keys, so the category prefix must already be attached. Placeholders
        // such as {player}, {max} and {time} are left in the text for the caller to fill in.
        switch (key) {
            case "commands.help-header": return "&6\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac";
            case "commands.help-title": return "&e               ✦ &6InfFriends &e✦";
            case "commands.help-add": return "&a/f add <игрок> &7- &a✓ &aОтправить запрос в друзья";
            case "commands.help-remove": return "&a/f remove <игрок> &7- &c☓ &cУдалить из друзей";
            case "commands.help-list": return "&a/f list &7- &b≡ &bПоказать список друзей";
            case "commands.help-accept": return "&a/f accept &7- &a✓ &aПринять запрос в друзья";
            case "commands.help-deny": return "&a/f deny &7- &c☓ &cОтклонить запрос в друзья";
            case "commands.help-menu": return "&a/f menu &7- &e☰ &eОткрыть меню друзей";
            case "commands.help-msg": return "&a/f msg <игрок> <сообщение> &7- &b✉ &bНаписать личное сообщение";
            case "commands.help-sit": return "&a/f sit <игрок> &7- &e♘ &eСесть на голову друга";
            case "commands.help-help": return "&a/f help &7- &e? &eПоказать эту помощь";
            case "commands.help-reload": return "&a/f reload &7- &e⚙ &eПерезагрузить конфигурацию";
            case "commands.help-aliases": return "&7💡 &7Алиасы: &f/friends&7, &f/др";
            case "commands.help-messages": return "&7💬 &7Сообщения: &f/f msg&7, &f/f m&7, &f/f tell";
            case "commands.help-sit-aliases": return "&7🐱 &7Сидеть: &f/f sit&7, &f/f ride";

            case "errors.only-players": return "&c☓ Эту команду могут использовать только игроки!";
            case "errors.player-not-found": return "&c☓ Игрок &4{player} &cне найден!";
            case "errors.player-offline": return "&c☓ Игрок &4{player} &cне в сети!";
            case "errors.self-add": return "&c☓ Вы не можете добавить себя в друзья!";
            case "errors.already-friends": return "&c☓ Игрок &4{player} &cуже в вашем списке друзей!";
            case "errors.not-friends": return "&c☓ Игрок &4{player} &cне в вашем списке друзей!";
            case "errors.no-pending-requests": return "&c☓ У вас нет ожидающих запросов в друзья!";
            case "errors.max-friends": return "&c☓ Вы достигли максимального количества друзей! &4({max})";
            case "errors.target-max-friends": return "&c☓ У игрока достигнут лимит друзей! &4({max})";
            case "errors.request-expired": return "&c☓ Запрос в друзья истек!";
            case "errors.no-permission": return "&c☓ У вас нет прав на использование этой команды!";
            case "errors.pvp-blocked": return "&c☓ Вы не можете атаковать своего друга &4{player}&c!";
            case "errors.sit-disabled": return "&c☓ Функция сидения на головах отключена в конфигурации плагина!";
            case "errors.sit-too-far": return "&c☓ Игрок слишком далеко! Максимальное расстояние: 10 блоков";
            case "errors.sit-self": return "&c☓ Вы не можете сидеть на своей собственной голове!";
            case "errors.sit-not-friends": return "&c☓ Вы можете сидеть только на головах своих друзей!";

            case "success.request-sent": return "&a✓ Запрос в друзья отправлен игроку &2{player}&a!";
            case "success.request-accepted": return "&a✓ Вы приняли запрос в друзья от &2{player}&a!";
            case "success.request-accepted-sender": return "&a✓ Игрок &2{player} &aпринял ваш запрос в друзья!";
            case "success.request-denied": return "&c☓ Вы отклонили запрос в друзья от &4{player}&c.";
            case "success.request-denied-sender": return "&c☓ Игрок &4{player} &cотклонил ваш запрос в друзья.";
            case "success.friend-removed": return "&a✓ Игрок &2{player} &aудален из друзей!";
            case "success.teleported": return "&a✈ Телепортирован к &2{player}";
            case "success.reloaded": return "&a✓ Конфигурация успешно перезагружена!";
            case "success.new-friend": return "&b● Теперь вы друзья с &3{player}&b!";

            case "info.friend-list-empty": return "&e≡ У вас пока нет друзей!";
            case "info.friend-list-hint": return "&7● Используйте &f/f add <игрок> &7чтобы добавить друга";
            case "info.friend-list-header": return "&e               ✦ &6Ваши друзья &e✦";
            case "info.friend-list-stats": return "&a● Всего: &2{total} &a| &2● Онлайн: &2{online}";
            case "info.friend-online": return "  &a✓ &a{player} &2● онлайн";
            case "info.friend-offline": return "  &7☓ &7{player} &8● оффлайн";
            case "info.join-notification": return "&b● Ваш друг &3{player} &bзашел на сервер!";
            case "info.leave-notification": return "&c● Ваш друг &4{player} &cвышел с сервера!";
            case "info.message-sent": return "&3✉ К &b{player}&3: &f{message}";
            case "info.message-received": return "&3✉ От &b{player}&3: &f{message}";
            case "info.sit-success": return "&a♘ Вы сели на голову &2{player}&a!";
            case "info.sit-target": return "&a♘ Игрок &2{player} &aсел на вашу голову!";

            case "gui.pending-message": return "&b✉ Введите сообщение для &3{player}&b:";
            case "gui.cancel-hint": return "&7● Напишите в чат или '&cотмена&7' для отмены";
            case "gui.message-cancelled": return "&c☓ Отправка сообщения отменена";
            case "gui.teleported": return "&a✈ Телепортирован к &2{player}";
            case "gui.player-offline": return "&c☓ Игрок &4{player} &cне в сети";
            case "gui.friend-removed": return "&a✓ Игрок &2{player} &aудален из друзей";
            case "gui.gui-disabled": return "&c☓ GUI отключено в конфигурации плагина";
            case "gui.gui-error": return "&c☓ Ошибка при открытии GUI";

            case "requests.title": return "&e              ✦ &6Новый запрос в друзья &e✦";
            case "requests.player": return "&b● Игрок: &3{player}";
            case "requests.message": return "&e● Хочет добавить вас в друзья!";
            case "requests.accept-button": return "&a[✓ ПРИНЯТЬ]";
            case "requests.accept-hover": return "&aНажмите чтобы принять запрос в друзья";
            case "requests.deny-button": return "&c[☓ ОТКЛОНИТЬ]";
            case "requests.deny-hover": return "&cНажмите чтобы отклонить запрос";
            case "requests.expire": return "&e⌛ Запрос истечет через &6{time}&e секунд";

            // An unknown key yields a visible error line that contains the key. For example,
            // getErrorMessage("foo") returns that text ending in "errors.foo" instead of null.
            default: return "&cСообщение не найдено: " + key;
        }
    }

    // Дефолтные названия предметов GUI
    private String getDefaultItemName(String itemType) {
        // Used only when messages.yml has no name for the item. Unknown item types get a generic
        // white name.
        switch (itemType) {
            case "online-friend": return "&a{player}";
            case "offline-friend": return "&7{player}";
            case "info": return "&b≡ Информация о друзьях";
            case "refresh": return "&a↻ Обновить список";
            case "close": return "&c☓ Закрыть";
            // A single space rather than an empty string, giving decoration items a name that
            // looks blank.
            case "decoration": return " ";
            default: return "&fItem";
        }
    }

    // Дефолтное описание предметов GUI
    private List<String> getDefaultItemLore(String itemType) {
        // A fresh list is built on every call, so a caller that edits the returned lore does not
        // affect later calls.
        List<String> lore = new ArrayList<>();
        switch (itemType) {
            case "online-friend":
                lore.add("&2● онлайн");
                // Empty strings produce blank separator lines in the lore.
                lore.add("");
                lore.add("&e✈ ЛКМ - Телепортироваться");
                lore.add("&c☓ ПКМ - Удалить из друзей");
                lore.add("&b✉ Shift+ЛКМ - Написать сообщение");
                lore.add("");
                // {location} and {health} are placeholders left for the caller to replace, like
                // {last-seen} and the {…-status}/{…-value} pairs below.
                lore.add("&7● Местоположение: &f{location}");
                lore.add("&7❤ Здоровье: &c{health} HP");
                break;
            case "offline-friend":
                lore.add("&8● оффлайн");
                lore.add("");
                lore.add("&c☓ ПКМ - Удалить из друзей");
                lore.add("");
                lore.add("&7⌛ Последний вход: &f{last-seen}");
                break;
            case "info":
                lore.add("&a● Всего друзей: &2{total}");
                lore.add("&a● Онлайн: &2{online}");
                lore.add("&c● Оффлайн: &4{offline}");
                lore.add("");
                lore.add("&e⚙ Настройки GUI:");
                lore.add("&7{teleport-status} Телепортация: {teleport-value}");
                lore.add("&7{messages-status} Сообщения: {messages-value}");
                lore.add("&7{location-status} Локация: {location-value}");
                lore.add("&7{health-status} Здоровье: {health-value}");
                break;
            case "refresh":
                lore.add("&e● Нажмите чтобы обновить список друзей");
                break;
            case "close":
                lore.add("&e● Нажмите чтобы закрыть меню");
                break;
            // Decoration items and unknown types both get an empty list. getGuiItemLore then
            // returns that empty list, because this default is used as it is and is not checked
            // again.
            case "decoration":
                // Пустое описание для декоративных предметов
                break;
            default:
                break;
        }
        return lore;
    }

    public String getMessagePrefix() {
        // Read from messages.yml, not config.yml, with a built-in fallback used only when the key
        // is missing.
        return messagesConfig.getString("prefix", "&6InfFriends &8|");
    }

    public String getDateFormat() {
        // The pattern string is returned without checking that it is valid. The fallback gives
        // day.month.year and 24-hour time.
        return messagesConfig.getString("date-format", "dd.MM.yyyy HH:mm");
    }
}
