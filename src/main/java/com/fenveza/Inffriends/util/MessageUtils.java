/*
 * Looks up chat messages by dotted key in the plugin's messages configuration, fills {name}
 * placeholders from alternating key/value arguments, then puts the configured prefix in place of
 * {prefix}. getMessage returns a fallback text for missing keys, and sendMessage colorizes its
 * result and sends it; getMessageList applies the same steps to each line. Keys under gui. or
 * starting with commands.help skip prefix substitution.
 */
package com.fenveza.Inffriends.util;

import com.fenveza.Inffriends.InfFriends;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class MessageUtils {

    // Паттерн для поиска плейсхолдеров {placeholder}
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{([^}]+)\\}");

    public static void sendMessage(CommandSender sender, String key, String... replacements) {
        String message = getMessage(key, replacements);
        // An empty configured string sends nothing, while missing keys still send getMessage's
        // fallback text.
        if (message != null && !message.isEmpty()) {
            sender.sendMessage(ColorUtils.colorize(message));
        }
    }

    public static String getMessage(String key, String... replacements) {
        InfFriends plugin = InfFriends.getInstance();
        if (plugin == null || plugin.getConfigManager() == null) {
            return "§cPlugin not initialized";
        }

        FileConfiguration messages = plugin.getConfigManager().getMessagesConfig();
        if (messages == null) {
            return "§cMessages config not loaded";
        }

        String message = messages.getString(key);
        // Fallbacks are built from the key itself, e.g. a missing "errors.no_player" becomes
        // "§cОшибка: no_player". replace removes every occurrence of the section text, not only
        // the leading one.
        if (message == null) {
            // Если сообщение не найдено, строим его из ключа без раздела
            if (key.startsWith("errors.")) {
                message = "§cОшибка: " + key.replace("errors.", "");
            } else if (key.startsWith("success.")) {
                message = "§a" + key.replace("success.", "");
            } else if (key.startsWith("info.")) {
                message = "§e" + key.replace("info.", "");
            } else {
                // Keys in other sections return at once, skipping placeholder and prefix handling.
                return "§cMessage not found: " + key;
            }
        }

        // Заменяем все плейсхолдеры
        message = replacePlaceholders(message, replacements);

        // Для GUI и help сообщений не подставляем префикс
        if (!key.startsWith("gui.") && !key.startsWith("commands.help")) {
            // Placeholders are replaced first, so a {prefix} inside a replacement value also
            // receives the prefix, while any {name} in the prefix text stays literal.
            String prefix = messages.getString("prefix");
            if (prefix != null && !prefix.isEmpty()) {
                message = message.replace("{prefix}", prefix);
            }
        }

        return message;
    }

    public static List<String> getMessageList(String key, String... replacements) {
        InfFriends plugin = InfFriends.getInstance();
        FileConfiguration messages = plugin.getConfigManager().getMessagesConfig();

        List<String> messageList = messages.getStringList(key);

        // Bukkit returns an empty list for an absent key or a non-list value, so a plain string is
        // wrapped as a one-line list; an empty configured list also ends up here.
        if (messageList.isEmpty()) {
            // Если это не список, а обычное сообщение
            String singleMessage = messages.getString(key);
            if (singleMessage == null) {
                List<String> defaultList = new ArrayList<>();
                defaultList.add("§cMessage list not found: " + key);
                return defaultList;
            }
            messageList = new ArrayList<>();
            messageList.add(singleMessage);
        }

        List<String> result = new ArrayList<>();
        for (String line : messageList) {
            String processedLine = replacePlaceholders(line, replacements);

            // Для GUI и help сообщений не подставляем префикс
            if (!key.startsWith("gui.") && !key.startsWith("commands.help")) {
                String prefix = messages.getString("prefix");
                if (prefix != null && !prefix.isEmpty()) {
                    processedLine = processedLine.replace("{prefix}", prefix);
                }
            }

            result.add(processedLine);
        }
        return result;
    }

    /**
     * Pairs apply in order, so ("player","Steve","count","3") turns "{player} has {count}" into
     * "Steve has 3". An odd-length array changes nothing, and a null text yields "".
     */
    private static String replacePlaceholders(String text, String[] replacements) {
        if (text == null) return "";

        String result = text;

        // Последовательно заменяем чётные элементы как ключи и нечётные как значения
        if (replacements.length % 2 == 0) {
            for (int i = 0; i < replacements.length; i += 2) {
                if (i + 1 < replacements.length) {
                    result = result.replace("{" + replacements[i] + "}", replacements[i + 1]);
                }
            }
        }

        return result;
    }
}
