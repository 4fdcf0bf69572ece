/* Stand-in for Bukkit's org.bukkit.inventory.meta.ItemMeta: an item's name, lore and model. */
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    List<String> getLore();

    void setLore(List<String> lore);

    void setCustomModelData(Integer data);

    ItemMeta clone();
}
