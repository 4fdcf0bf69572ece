/* Stand-in for Bukkit's org.bukkit.event.inventory.InventoryClickEvent. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {

    private final HumanEntity whoClicked;
    private final Inventory clicked;
    private final int slot;
    private final boolean rightClick;
    private final boolean shiftClick;
    private boolean cancelled;

    /**
     * Unlike Bukkit's event, which is built from a view, raw slot and click type, this stub takes
     * the clicked inventory and click flags directly.
     */
    public InventoryClickEvent(HumanEntity whoClicked, Inventory clicked, int slot, boolean rightClick, boolean shiftClick) {
        this.whoClicked = whoClicked;
        this.clicked = clicked;
        this.slot = slot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public ItemStack getCurrentItem() {
        return clicked == null ? null : clicked.getItem(slot);
    }

    public int getSlot() {
        return slot;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
