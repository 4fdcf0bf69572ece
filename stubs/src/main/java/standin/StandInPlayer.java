/* Stand-in server's player: a name at a place in a world, who receives messages and opens inventories. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInPlayer implements Player {

    /** Every message received, colour codes stripped, oldest first. */
    public final List<String> received = new ArrayList<>();
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Inventory inventory = new StandInInventory(36, "Inventory");
    Location location;
    double health = 20;
    boolean op;
    boolean online;
    long lastPlayed;
    StandInInventory openInventory;

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = new Location(server.world("world"), 0, 64, 0);
    }

    @Override
    public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        received.add(text);
        StandInServer.print("[" + name + "] " + text);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An operator holds every permission here, even one whose default is false or not op, and
        // a non-operator only those whose default is true; Bukkit withholds false and not-op
        // defaults from operators unless granted.
        return op || "true".equals(server.permissionDefaults.get(permission));
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public long getLastPlayed() {
        return lastPlayed;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent fires in this stub and the move always succeeds, whereas on
        // Bukkit a listener may cancel it and the call then returns false.
        location = to;
        StandInServer.print("* " + name + " is now at " + to.getWorld().getName() + " " + to.getBlockX() + " "
                + to.getBlockY() + " " + to.getBlockZ());
        return true;
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        // Nothing is mounted here: the passenger is only printed and true returned, where Bukkit
        // actually seats the entity.
        StandInServer.print("* " + passenger.getName() + " sits on " + name + "'s head");
        return true;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        StandInServer.print("* " + name + " hears " + sound);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return () -> openInventory != null ? openInventory : inventory;
    }

    /** Another open inventory is closed first. */
    @Override
    public InventoryView openInventory(Inventory opened) {
        closeInventory();
        openInventory = (StandInInventory) opened;
        StandInServer.print("* " + name + " opened \"" + ChatColor.stripColor(openInventory.title) + "\"");
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        if (openInventory != null) {
            openInventory = null;
            StandInServer.print("* " + name + " closed the inventory");
            server.callEvent(new InventoryCloseEvent(this));
        }
    }

    /** Chat components arrive as one line: each part's text, a clickable part followed by its command. */
    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                StringBuilder line = new StringBuilder();
                for (BaseComponent component : components) {
                    line.append(component.toPlainText());
                    if (component.getClickEvent() != null) {
                        line.append(" (").append(component.getClickEvent().getValue()).append(")");
                    }
                }
                StandInPlayer.this.sendMessage(line.toString());
            }
        };
    }
}
