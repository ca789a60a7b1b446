// Stand-in for a Bukkit server: loads one plug-in and runs its chat, commands and tasks from a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final File pluginsFolder;
    private JavaPlugin plugin;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
    }

    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, pluginsFolder, description);
        plugin.onEnable();
        return plugin;
    }

    public Player join(String name, String... permissions) {
        Player player = new Player(name, permissions);
        players.put(name.toLowerCase(), player);
        return player;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * Only an exact name matches here, in any case; Bukkit's getPlayer also falls back to matching
     * the start of a name.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Server getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Bukkit also finds non-public handlers and calls each only with its own event type; here
        // only public ones are found, and all of them get the chat event.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(task);
    }

    public void chat(Player player, String text) throws Exception {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // Handlers run in registration order with EventPriority ignored, while Bukkit uses it to
        // order them.
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            handler.getKey().invoke(handler.getValue(), event);
        }
        if (!event.isCancelled()) {
            broadcastMessage(String.format(event.getFormat(), player.getName(), text));
        }
        runTasks();
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            // Bukkit tests the command's permission first and sends its usage on false; this stub
            // does neither.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        runTasks();
    }

    private void runTasks() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
    }

    public void broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        sendMessage(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        JavaPlugin plugin = server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            int colon = line.indexOf(": ");
            Player player = colon < 0 ? null : server.getPlayer(line.substring(0, colon));
            if (line.startsWith("/")) {
                server.dispatchCommand(server, line.substring(1));
            } else if (line.startsWith("join ")) {
                String[] words = line.split(" ");
                server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
            } else if (player == null) {
                server.sendMessage("Unknown player.");
            } else if (line.startsWith("/", colon + 2)) {
                server.dispatchCommand(player, line.substring(colon + 3));
            } else {
                server.chat(player, line.substring(colon + 2));
            }
        }
        plugin.onDisable();
    }
}
