/*
 * Wires up the friends plugin when the server enables it and tears it down on disable. onEnable
 * builds the managers, loads configuration, builds the GUI, registers the "friend" command
 * executor and the event listener, loads saved friend data and starts an update check, in that
 * order. Any exception along the way is logged and the plugin disables itself. The static instance
 * and the getters let other classes reach the shared manager objects, and onDisable writes friend
 * data back to disk.
 */
package com.fenveza.Inffriends;

import com.fenveza.Inffriends.command.FriendCommand;
import com.fenveza.Inffriends.gui.FriendGUI;
import com.fenveza.Inffriends.listener.FriendListener;
import com.fenveza.Inffriends.manager.ConfigManager;
import com.fenveza.Inffriends.manager.FriendManager;
import com.fenveza.Inffriends.manager.FriendRequestManager;
import com.fenveza.Inffriends.util.UpdateChecker;

import org.bukkit.plugin.java.JavaPlugin;

public class InfFriends extends JavaPlugin {

    private static InfFriends instance;
    private ConfigManager configManager;
    private FriendManager friendManager;
    private FriendRequestManager requestManager;
    private FriendGUI friendGUI;
    private UpdateChecker updateChecker;


    @Override
    public void onEnable() {
        // Set before anything else so that code constructed below can already get a non-null
        // result from getInstance.
        instance = this;

        getLogger().info("=== InfFriends Plugin Starting ===");

        try {
            getLogger().info("Initializing managers...");
            configManager = new ConfigManager(this);
            friendManager = new FriendManager(this);
            requestManager = new FriendRequestManager(this);

            getLogger().info("Loading configurations...");
            // Configs are loaded only after the three managers exist; the FriendManager
            // constructor only opens friends.yml and reads no settings.
            configManager.loadConfigs();

            getLogger().info("Initializing GUI...");
            friendGUI = new FriendGUI(this);

            getLogger().info("Registering commands...");
            // Bukkit's getCommand returns null when "friend" is not declared for the plugin; the
            // resulting NullPointerException is caught below and disables the plugin.
            getCommand("friend").setExecutor(new FriendCommand(this));

            getLogger().info("Registering listeners...");
            getServer().getPluginManager().registerEvents(new FriendListener(this), this);

            getLogger().info("Loading friend data...");
            // Fills the in-memory friend map from the friends.yml file that the FriendManager
            // constructor opened or created.
            friendManager.loadData();

            getLogger().info("Checking for updates...");
            updateChecker = new UpdateChecker(this);
            updateChecker.checkForUpdates();

            getLogger().info("=== InfFriends Plugin Enabled Successfully! ===");

        } catch (Exception e) {
            getLogger().severe("=== FAILED TO ENABLE InfFriends PLUGIN ===");
            getLogger().severe("Error: " + e.getMessage());
            e.printStackTrace();
            // Disabling a plugin runs onDisable, which can happen before every manager exists,
            // hence the null check there.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("=== InfFriends Plugin Disabling ===");

        // friendManager is still null if construction failed before it was assigned.
        if (friendManager != null) {
            getLogger().info("Saving friend data...");
            friendManager.saveData();
        }

        getLogger().info("=== InfFriends Plugin Disabled ===");
    }

    public static InfFriends getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public FriendManager getFriendManager() {
        return friendManager;
    }

    public FriendRequestManager getRequestManager() {
        return requestManager;
    }

    public FriendGUI getFriendGUI() {
        return friendGUI;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

}
