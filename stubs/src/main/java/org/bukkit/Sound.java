/* Stand-in for Bukkit's org.bukkit.Sound: only the sounds the plugin plays. */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_HARP, ENTITY_PLAYER_LEVELUP,
    UI_BUTTON_CLICK, ENTITY_ITEM_BREAK, ENTITY_ENDERMAN_TELEPORT
}
