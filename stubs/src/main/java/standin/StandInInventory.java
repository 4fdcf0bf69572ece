/* Stand-in server's inventory: a titled row of slots. */
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    /**
     * Bukkit's inventories hold no title; the view holds it.
     */
    final String title;
    private final ItemStack[] items;

    public StandInInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public int getSize() {
        return items.length;
    }
}
