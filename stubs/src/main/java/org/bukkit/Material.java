/* Stand-in for Bukkit's org.bukkit.Material: only the materials the plugin and its config name. */
package org.bukkit;

public enum Material {
    AIR, STONE, PAPER, BOOK, CLOCK, BARRIER, GRAY_STAINED_GLASS_PANE, PLAYER_HEAD, SKELETON_SKULL;

    /** Null for a name that is no material. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
