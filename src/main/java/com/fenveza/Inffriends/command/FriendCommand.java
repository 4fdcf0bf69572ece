/*
 * Routes each /friend call by its lower-cased first word: reload goes to a permission check for
 * any sender, any word outside the player set (including none) shows the help, and the rest need a
 * Player and reach one private handler each. Handlers read and change state only through the
 * plugin's managers: FriendManager for friendship checks and removal, FriendRequestManager for
 * requests, the config manager for sit and reload, and the friend GUI for menu. findTarget
 * resolves and reports a missing or self target, so callers simply return on null. onCommand
 * always returns true, so the server never adds its own usage text.
 */
package com.fenveza.Inffriends.command;

import com.fenveza.Inffriends.InfFriends;
import com.fenveza.Inffriends.manager.FriendManager;
import com.fenveza.Inffriends.manager.FriendRequestManager;
import com.fenveza.Inffriends.util.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /friend and its subcommands. Every text comes from messages.yml through MessageUtils; help and
 * reload also work from the console, the rest only for players.
 */
public class FriendCommand implements CommandExecutor {

    /**
     * Names that reach the player-only switch. msg, m and tell have no case of their own and
     * arrive through default, so any name added here without a case also becomes a private
     * message.
     */
    private static final Set<String> PLAYER_SUBCOMMANDS = Set.of(
            "add", "remove", "list", "accept", "deny", "menu", "msg", "m", "tell", "sit", "ride");

    // errors.sit-too-far names this distance.
    private static final double MAX_SIT_DISTANCE = 10;

    /**
     * The managers are fetched from this on every call rather than kept in fields.
     */
    private final InfFriends plugin;

    public FriendCommand(InfFriends plugin) {
        this.plugin = plugin;
    }

    /**
     * No subcommand, help and unknown ones show the help.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-casing lets "/friend ADD" match. With no arguments the word is "help", which is
        // not in the set and so falls to sendHelp.
        String subcommand = args.length > 0 ? args[0].toLowerCase() : "help";

        // Checked before the Player test so the console can reload; reload() does its own
        // permission check.
        if (subcommand.equals("reload")) {
            reload(sender);
            return true;
        }
        // Runs before the Player test, so the console gets help too; "help" itself lands here
        // because it is not in the set.
        if (!PLAYER_SUBCOMMANDS.contains(subcommand)) {
            sendHelp(sender);
            return true;
        }
        // Every remaining subcommand needs the sender's UUID, world or location, so the console is
        // refused here.
        if (!(sender instanceof Player)) {
            MessageUtils.sendMessage(sender, "errors.only-players");
            return true;
        }

        Player player = (Player) sender;
        // Because of the set check above, default is reached only by msg, m and tell.
        switch (subcommand) {
            case "add": addFriend(player, args); break;
            case "remove": removeFriend(player, args); break;
            case "list": listFriends(player); break;
            case "accept": answerRequest(player, true); break;
            case "deny": answerRequest(player, false); break;
            case "menu": plugin.getFriendGUI().openFriendList(player); break;
            // sit and ride fall through to the same handler.
            case "sit":
            case "ride": sit(player, args); break;
            default: sendPrivateMessage(player, args); break;
        }
        return true;
    }

    private void sendHelp(CommandSender sender) {
        // Sent in this fixed order, each key prefixed with "commands."; help-header appears three
        // times to frame the title and close the block.
        for (String key : new String[]{"help-header", "help-title", "help-header", "help-add", "help-remove",
                "help-list", "help-accept", "help-deny", "help-menu", "help-msg", "help-sit", "help-help",
                "help-reload", "help-aliases", "help-messages", "help-sit-aliases", "help-header"}) {
            MessageUtils.sendMessage(sender, "commands." + key);
        }
    }

    /**
     * Both friend limits are checked by sendRequest; with auto-accept the new request is accepted at
     * once for the target.
     */
    private void addFriend(Player player, String[] args) {
        // Without a name only the add line of the help is shown.
        if (args.length < 2) {
            MessageUtils.sendMessage(player, "commands.help-add");
            return;
        }

        // The target must be online; adding oneself is refused with errors.self-add.
        Player target = findTarget(player, args[1], "errors.self-add");
        if (target == null) {
            return;
        }
        // Checked here, before any request is created, so an existing friendship never produces a
        // request.
        if (plugin.getFriendManager().areFriends(player, target)) {
            MessageUtils.sendMessage(player, "errors.already-friends", "player", target.getName());
            return;
        }

        // sendRequest may refuse (for example at the friend limit) without creating a request.
        FriendRequestManager requests = plugin.getRequestManager();
        requests.sendRequest(player, target);
        // Auto-accept goes ahead only if the target's pending request now comes from this sender.
        // If sendRequest refused while the target still held another player's request, that
        // unrelated request is not accepted.
        if (requests.shouldAutoAccept() && requests.hasPendingRequest(target)
                && player.equals(requests.getRequester(target))) {
            requests.acceptRequest(target);
        }
    }

    /**
     * The named online player, or null once the sender is told why not: offline, or the sender
     * himself where selfKey names that refusal.
     */
    private Player findTarget(Player player, String name, String selfKey) {
        // Bukkit's lookup ignores case, so "bob" finds Bob, as the msg and self-add tests rely on.
        Player target = Bukkit.getPlayer(name);
        if (target == null) {
            // Falls through and returns the null target.
            MessageUtils.sendMessage(player, "errors.player-offline", "player", name);
        } else if (selfKey != null && target.getUniqueId().equals(player.getUniqueId())) {
            MessageUtils.sendMessage(player, selfKey);
            return null;
        }
        return target;
    }

    private void answerRequest(Player player, boolean accept) {
        FriendRequestManager requests = plugin.getRequestManager();
        // Accept and deny share this check. The replies to both players come from the manager,
        // since this method sends none on success.
        if (!requests.hasPendingRequest(player)) {
            MessageUtils.sendMessage(player, "errors.no-pending-requests");
        } else if (accept) {
            requests.acceptRequest(player);
        } else {
            requests.denyRequest(player);
        }
    }

    /**
     * The friend may be offline, so the UUID comes from the name.
     */
    private void removeFriend(Player player, String[] args) {
        // Without a name only the remove line of the help is shown.
        if (args.length < 2) {
            MessageUtils.sendMessage(player, "commands.help-remove");
            return;
        }

        // Bukkit returns an OfflinePlayer for any name. A name that is not a friend, or was never
        // seen, fails isFriend below and gets errors.not-friends.
        OfflinePlayer friend = Bukkit.getOfflinePlayer(args[1]);
        if (!plugin.getFriendManager().isFriend(player.getUniqueId(), friend.getUniqueId())) {
            MessageUtils.sendMessage(player, "errors.not-friends", "player", args[1]);
            return;
        }

        plugin.getFriendManager().removeFriendship(player.getUniqueId(), friend.getUniqueId());
        // The reply repeats the name as typed, not the stored spelling.
        MessageUtils.sendMessage(player, "success.friend-removed", "player", args[1]);
    }

    /**
     * Online friends are listed first.
     */
    private void listFriends(Player player) {
        FriendManager friends = plugin.getFriendManager();
        // Copied into a mutable list because online names are removed from it below; the total is
        // counted before that removal.
        List<String> offlineNames = new ArrayList<>(friends.getFriendNames(player.getUniqueId()));
        // An empty list prints only the two info lines, with no header or stats.
        if (offlineNames.isEmpty()) {
            MessageUtils.sendMessage(player, "info.friend-list-empty");
            MessageUtils.sendMessage(player, "info.friend-list-hint");
            return;
        }

        List<Player> online = friends.getOnlineFriends(player.getUniqueId());
        MessageUtils.sendMessage(player, "commands.help-header");
        MessageUtils.sendMessage(player, "info.friend-list-header");
        MessageUtils.sendMessage(player, "commands.help-header");
        // With Bob offline and Carol online this gives total 2 and online 1.
        MessageUtils.sendMessage(player, "info.friend-list-stats",
                "total", String.valueOf(offlineNames.size()), "online", String.valueOf(online.size()));

        for (Player friend : online) {
            // Removing each online name leaves only offline names for the second loop. This needs
            // getFriendNames to spell names exactly as getName does; otherwise an online friend is
            // printed a second time as offline.
            offlineNames.remove(friend.getName());
            MessageUtils.sendMessage(player, "info.friend-online", "player", friend.getName());
        }
        for (String name : offlineNames) {
            MessageUtils.sendMessage(player, "info.friend-offline", "player", name);
        }
    }

    private void sendPrivateMessage(Player player, String[] args) {
        // Needs a name and at least one word of text.
        if (args.length < 3) {
            MessageUtils.sendMessage(player, "commands.help-msg");
            return;
        }

        // Passing null as selfKey means no separate refusal for self here; only the friendship
        // check below applies.
        Player target = findTarget(player, args[1], null);
        if (target == null) {
            return;
        }
        if (!plugin.getFriendManager().areFriends(player, target)) {
            MessageUtils.sendMessage(player, "errors.not-friends", "player", target.getName());
            return;
        }

        // The words after the name are joined with single spaces, so "/f m bob привет, как дела?"
        // sends "привет, как дела?".
        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        MessageUtils.sendMessage(player, "info.message-sent", "player", target.getName(), "message", message);
        MessageUtils.sendMessage(target, "info.message-received", "player", player.getName(), "message", message);
    }

    /**
     * Only on a friend in the same world, at most MAX_SIT_DISTANCE blocks away.
     */
    private void sit(Player player, String[] args) {
        // Checked before arguments, so with sit disabled even a bare "/friend sit" gets only this
        // refusal.
        if (!plugin.getConfigManager().isSitEnabled()) {
            MessageUtils.sendMessage(player, "errors.sit-disabled");
            return;
        }
        if (args.length < 2) {
            MessageUtils.sendMessage(player, "commands.help-sit");
            return;
        }

        // Sitting on oneself is refused with errors.sit-self.
        Player target = findTarget(player, args[1], "errors.sit-self");
        if (target == null) {
            return;
        }
        if (!plugin.getFriendManager().areFriends(player, target)) {
            MessageUtils.sendMessage(player, "errors.sit-not-friends");
            return;
        }
        // The world test comes first because Bukkit's distance() throws for locations in different
        // worlds. Example: from 0,64,0 a friend at 3,64,4 is 5 blocks away and passes, while one
        // at 0,64,11 is 11 away and is refused.
        if (!player.getWorld().equals(target.getWorld())
                || player.getLocation().distance(target.getLocation()) > MAX_SIT_DISTANCE) {
            MessageUtils.sendMessage(player, "errors.sit-too-far");
            return;
        }

        // The sender becomes the target's passenger.
        target.addPassenger(player);
        MessageUtils.sendMessage(player, "info.sit-success", "player", target.getName());
        MessageUtils.sendMessage(target, "info.sit-target", "player", player.getName());
    }

    private void reload(CommandSender sender) {
        // Only the reload subcommand checks a permission here.
        if (!sender.hasPermission("inffriends.reload")) {
            MessageUtils.sendMessage(sender, "errors.no-permission");
            return;
        }
        // Rereads the files, so edits to messages.yml apply to later messages, as the reload test
        // shows.
        plugin.getConfigManager().reloadConfigs();
        MessageUtils.sendMessage(sender, "success.reloaded");
    }
}
