/* Stand-in for Bukkit's org.bukkit.plugin.Plugin. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    Logger getLogger();

    File getDataFolder();

    Server getServer();

    PluginDescriptionFile getDescription();
}
