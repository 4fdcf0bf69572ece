/* Stand-in for Bukkit's org.bukkit.World: a world is only its name here. */
package org.bukkit;

public interface World {

    String getName();
}
