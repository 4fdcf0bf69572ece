/* Stand-in for Bukkit's org.bukkit.inventory.InventoryView: what a player has open. */
package org.bukkit.inventory;

public interface InventoryView {

    Inventory getTopInventory();
}
