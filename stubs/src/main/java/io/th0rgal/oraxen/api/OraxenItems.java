/*
 * Stand-in for the Oraxen plugin's item lookup, built as a jar of its own: the items are those that
 * plugins/Oraxen/items.yml of the server folder defines, each an id with a material and custom-model-data.
 */
package io.th0rgal.oraxen.api;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class OraxenItems {

    /** A new item for an id that items.yml defines, null for any other. */
    public static ItemStack getItemById(String id) {
        FileConfiguration items = YamlConfiguration.loadConfiguration(new File("plugins/Oraxen/items.yml"));
        Material material = Material.getMaterial(items.getString(id + ".material", ""));
        if (material == null) {
            return null;
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        int customModelData = items.getInt(id + ".custom-model-data", 0);
        if (meta != null && customModelData > 0) {
            meta.setCustomModelData(customModelData);
            item.setItemMeta(meta);
        }
        return item;
    }
}
