/*
 * Stand-in for a Minecraft server, not a game: it loads plugin jars, keeps players, fires events and
 * runs console lines, so that a Bukkit plugin can be used from a terminal.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

    static final String CONSOLE_LINES = "join NAME | quit NAME | op NAME | NAME /COMMAND ARGS | /COMMAND ARGS"
            + " | NAME say TEXT | NAME hit NAME2 | NAME tp X Y Z [WORLD] | NAME click SLOT [right] [shift] [own]"
            + " | NAME give MATERIAL | NAME drag SLOT | NAME close | NAME look | wait TICKS | stop";

    /** What the console received, colour codes stripped. */
    public final List<String> consoleReceived = new ArrayList<>();
    /** Every line the plugins logged. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> permissionDefaults = new HashMap<>();
    private final File folder;
    private final Scheduler scheduler = new Scheduler();
    /** Every player that ever joined, online or not. */
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<EventMethod> eventMethods = new ArrayList<>();

    private record EventMethod(Plugin plugin, Listener listener, Method method) {
    }

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            String text = ChatColor.stripColor(message);
            consoleReceived.add(text);
            print(text);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public Server getServer() {
            return StandInServer.this;
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** A server whose folder holds plugins/ and the file of known players. */
    public StandInServer(File folder) throws IOException {
        this.folder = folder;
        Bukkit.setServer(this);
        File known = new File(folder, "players.txt");
        if (known.exists()) {
            for (String line : Files.readAllLines(known.toPath())) {
                String[] parts = line.split(" ");
                StandInPlayer player = new StandInPlayer(this, parts[1], UUID.fromString(parts[0]));
                player.lastPlayed = Long.parseLong(parts[2]);
                players.put(player.getUniqueId(), player);
            }
        }
    }

    /** Starts in the current folder with every jar of plugins/, then runs standard input line by line. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        StandInServer server = new StandInServer(new File("."));
        List<URL> jars = new ArrayList<>();
        File[] files = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : files == null ? new File[0] : files) {
            jars.add(jar.toURI().toURL());
        }
        server.loadPlugins(new URLClassLoader(jars.toArray(new URL[0]), StandInServer.class.getClassLoader()));
        print("* Ready. Console lines: " + CONSOLE_LINES);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        boolean echo = System.console() == null;
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (echo) {
                print("> " + line);
            }
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }

    static synchronized void print(String line) {
        System.out.println(line);
    }

    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    World world(String name) {
        return worlds.computeIfAbsent(name, n -> () -> n);
    }

    /** Enables the plugin of each plugin.yml the loader sees, its classes taken from the same loader. */
    public void loadPlugins(ClassLoader loader) throws IOException {
        for (URL pluginYml : Collections.list(loader.getResources("plugin.yml"))) {
            try {
                enable(loader, pluginYml);
            } catch (ReflectiveOperationException | RuntimeException e) {
                print("* Could not enable the plugin of " + pluginYml + ": " + e);
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void enable(ClassLoader loader, URL pluginYml) throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = pluginYml.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        PluginDescriptionFile description = new PluginDescriptionFile(name, String.valueOf(yml.get("version")),
                String.valueOf(yml.get("main")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((label, options) -> {
            Map<String, Object> given = options == null ? Map.of() : options;
            PluginCommand command = new PluginCommand(label, String.valueOf(given.getOrDefault("usage", "/" + label)), plugin);
            own.put(label, command);
            commands.put(label.toLowerCase(), command);
            Object aliases = given.getOrDefault("aliases", List.of());
            for (Object alias : aliases instanceof List ? (List<?>) aliases : List.of(aliases)) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        });
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((permission, options) ->
                permissionDefaults.put(permission, String.valueOf(options.get("default"))));

        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                String line = "[" + name + "] " + level + record.getMessage();
                log.add(line);
                print(line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, description, new File(folder, "plugins/" + name), pluginYml, own, logger);
        plugins.add(plugin);
        logger.info("Enabling " + name + " v" + description.getVersion());
        // onLoad is never called in this stub, and plugins are enabled in the order the loader
        // lists their plugin.yml files; Bukkit calls onLoad on every plugin first and orders
        // enabling by declared dependencies.
        plugin.onEnable();
    }

    /** Waits for tasks on threads of their own, disables every plugin and saves the known players. */
    public void stop() throws InterruptedException, IOException {
        scheduler.awaitAsync();
        for (JavaPlugin plugin : new ArrayList<>(plugins)) {
            disablePlugin(plugin);
        }
        for (StandInPlayer player : online()) {
            player.lastPlayed = System.currentTimeMillis();
        }
        savePlayers();
        print("* Server stopped");
    }

    private void savePlayers() throws IOException {
        List<String> lines = new ArrayList<>();
        for (StandInPlayer player : players.values()) {
            lines.add(player.getUniqueId() + " " + player.getName() + " " + player.lastPlayed);
        }
        Files.write(new File(folder, "players.txt").toPath(), lines);
    }

    // ==================== Console lines ====================

    /** Runs one console line, then one tick. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "":
                    break;
                case "join":
                    join(player(words[1]));
                    break;
                case "quit":
                    quit(online(words[1]));
                    break;
                case "op":
                    player(words[1]).op = true;
                    print("* " + words[1] + " is an operator");
                    break;
                case "wait":
                    for (long tick = 1; tick < Long.parseLong(words[1]); tick++) {
                        scheduler.tick();
                    }
                    break;
                default:
                    if (words[0].startsWith("/")) {
                        dispatch(console, line.trim().substring(1));
                    } else {
                        act(online(words[0]), words, line.trim().substring(words[0].length()).trim());
                    }
            }
        } catch (RuntimeException | IOException e) {
            print("* Cannot run \"" + line.trim() + "\": " + e);
        }
        scheduler.tick();
    }

    private void act(StandInPlayer player, String[] words, String rest) {
        List<String> flags = Arrays.asList(words);
        switch (words[1]) {
            case "say":
                chat(player, rest.substring(3).trim());
                break;
            case "hit":
                hit(player, online(words[2]));
                break;
            case "tp":
                World world = words.length > 5 ? world(words[5]) : player.getWorld();
                player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4])));
                break;
            case "click":
                click(player, flags.contains("own") || player.openInventory == null ? player.getInventory()
                        : player.openInventory, Integer.parseInt(words[2]), flags.contains("right"), flags.contains("shift"));
                break;
            case "give":
                player.getInventory().setItem(firstEmpty(player.getInventory()), new ItemStack(Material.valueOf(words[2])));
                break;
            case "drag":
                report("drag", fire(new InventoryDragEvent(player, player.getOpenInventory().getTopInventory())));
                break;
            case "close":
                player.closeInventory();
                break;
            case "look":
                look(player);
                break;
            default:
                if (!words[1].startsWith("/")) {
                    throw new IllegalArgumentException("lines are " + CONSOLE_LINES);
                }
                dispatch(player, rest.substring(1));
        }
    }

    /** Finds a known player by name, or makes a new one with the offline-mode UUID. */
    public StandInPlayer player(String name) {
        for (StandInPlayer player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        StandInPlayer player = new StandInPlayer(this, name, offlineId(name));
        players.put(player.getUniqueId(), player);
        return player;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private List<StandInPlayer> online() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    private void join(StandInPlayer player) {
        if (player.online) {
            throw new IllegalArgumentException(player.getName() + " is online already");
        }
        player.online = true;
        print("* " + player.getName() + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) throws IOException {
        player.closeInventory();
        print("* " + player.getName() + " left the game");
        callEvent(new PlayerQuitEvent(player));
        player.online = false;
        player.lastPlayed = System.currentTimeMillis();
        savePlayers();
    }

    /** Everyone sees the line unless a listener cancels it. */
    private void chat(StandInPlayer player, String text) {
        // The event fires on the calling thread, and a listener's changes to message, format or
        // recipients are not read: the original text goes to every online player, where Bukkit
        // fires it off the main thread and sends the event's formatted message to its recipients.
        if (!fire(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
            for (StandInPlayer listener : online()) {
                listener.sendMessage("<" + player.getName() + "> " + text);
            }
        }
    }

    /** A bare-handed hit: one point of damage unless a listener cancels it. */
    private void hit(StandInPlayer damager, StandInPlayer target) {
        EntityDamageByEntityEvent event = fire(new EntityDamageByEntityEvent(damager, target, 1));
        if (event.isCancelled()) {
            report("hit", event);
            return;
        }
        target.health = Math.max(0, target.health - event.getDamage());
        print("* " + target.getName() + " takes " + event.getDamage() + " damage from " + damager.getName()
                + " (" + target.health + " HP)");
    }

    /** A shift-click that goes through moves the item into the first empty slot of the other inventory in view. */
    private void click(StandInPlayer player, Inventory clicked, int slot, boolean right, boolean shift) {
        InventoryClickEvent event = fire(new InventoryClickEvent(player, clicked, slot, right, shift));
        report("click", event);
        Inventory other = clicked == player.openInventory ? player.getInventory() : player.openInventory;
        // Only an empty slot of the other inventory takes the item here, while Bukkit first merges
        // a shift-clicked stack into matching stacks.
        if (!event.isCancelled() && shift && other != null && clicked.getItem(slot) != null && firstEmpty(other) >= 0) {
            print("* " + clicked.getItem(slot).getType() + " moves to slot " + firstEmpty(other));
            other.setItem(firstEmpty(other), clicked.getItem(slot));
            clicked.setItem(slot, null);
        }
    }

    private static int firstEmpty(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) == null) {
                return slot;
            }
        }
        return -1;
    }

    private <E extends Event> E fire(E event) {
        callEvent(event);
        return event;
    }

    private static void report(String what, Cancellable event) {
        print("* the " + what + (event.isCancelled() ? " is cancelled" : " goes through"));
    }

    /** Prints the open inventory a slot a line: material, name, head owner, model data, lore. */
    private void look(StandInPlayer player) {
        StandInInventory open = player.openInventory;
        if (open == null) {
            print("* " + player.getName() + " has no inventory open");
            return;
        }
        print("* " + player.getName() + " sees \"" + ChatColor.stripColor(open.title) + "\", " + open.getSize() + " slots:");
        for (int slot = 0; slot < open.getSize(); slot++) {
            ItemStack item = open.getItem(slot);
            if (item == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType());
            StandInMeta meta = (StandInMeta) item.getItemMeta();
            if (meta != null) {
                if (meta.displayName != null) {
                    line.append(" \"").append(ChatColor.stripColor(meta.displayName)).append('"');
                }
                if (meta instanceof StandInMeta.Skull && ((StandInMeta.Skull) meta).owner != null) {
                    line.append(" head=").append(((StandInMeta.Skull) meta).owner.getName());
                }
                if (meta.customModelData != null) {
                    line.append(" model=").append(meta.customModelData);
                }
                for (String lore : meta.lore == null ? List.<String>of() : meta.lore) {
                    line.append(" | ").append(ChatColor.stripColor(lore));
                }
            }
            print(line.toString());
        }
    }

    /** Runs "label args" as the command that plugin.yml names so or gives that alias; false shows its usage. */
    public void dispatch(CommandSender sender, String text) {
        String[] words = text.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // No permission that plugin.yml sets on the command is checked before the executor runs,
        // unlike Bukkit's PluginCommand, which refuses a sender lacking it.
        if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, words[0], args)) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    // ==================== Server ====================

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * With no exact match, the first online player in join order whose name starts with the text
     * wins here; Bukkit picks the prefix match whose name is closest in length.
     */
    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        for (StandInPlayer player : online()) {
            if (found == null && player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (StandInPlayer player : online()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        for (StandInPlayer player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return new StandInPlayer(this, name, offlineId(name));
    }

    /** A player never seen has no name. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.containsKey(id) ? players.get(id) : new StandInPlayer(this, null, id);
    }

    /**
     * The holder is ignored and any size is accepted in this stub, unlike Bukkit, which rejects a
     * size that is not a multiple of 9 from 9 to 54.
     */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(size, title);
    }

    // ==================== PluginManager ====================

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, and the annotation's priority and ignoreCancelled are not
        // read, so handlers run in registration order even for cancelled events; Bukkit sorts
        // handlers by priority, skips cancelled events for ignoreCancelled handlers and also finds
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                eventMethods.add(new EventMethod(plugin, listener, method));
            }
        }
    }

    /**
     * Disabling drops the plugin's commands here; Bukkit keeps them registered and refuses to run
     * them while the plugin is disabled.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugins.remove(plugin)) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getName());
            ((JavaPlugin) plugin).onDisable();
            eventMethods.removeIf(eventMethod -> eventMethod.plugin() == plugin);
            commands.values().removeIf(command -> command.getPlugin() == plugin);
            scheduler.cancelTasks(plugin);
        }
    }

    @Override
    public void callEvent(Event event) {
        for (EventMethod eventMethod : new ArrayList<>(eventMethods)) {
            if (eventMethod.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    eventMethod.method().invoke(eventMethod.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    print("* Could not pass " + event.getClass().getSimpleName() + " to "
                            + eventMethod.plugin().getDescription().getName() + ": " + e.getCause());
                    e.printStackTrace();
                }
            }
        }
    }
}
