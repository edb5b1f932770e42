// Stand-in for the Bukkit API's Bukkit class and for a server: it loads plugins/, runs the console lines it reads
// and prints what each sender is sent. It has no game: a command no plug-in registered is printed as run.
package org.bukkit;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

    /** Where the console's and the players' messages are printed. */
    public static PrintStream out = System.out;

    private static final Map<String, JavaPlugin> commands = new HashMap<>();
    private static final Map<String, Object> permissionDefaults = new HashMap<>();
    private static final Set<String> operators = new HashSet<>();
    private static final CommandSender console = message -> out.println(message);

    private Bukkit() {
    }

    /** Started in a folder that holds plugins/: loads each jar there, then runs console lines until input ends. */
    public static void main(String[] args) throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        File plugins = new File("plugins");
        for (File jar : plugins.listFiles((folder, name) -> name.endsWith(".jar"))) {
            load(jar, plugins);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                runConsoleLine(line);
            } catch (RuntimeException e) {
                e.printStackTrace(); // a server goes on when a command fails
            }
        }
    }

    /** Loads the plug-in in a jar or a folder of classes, as its plugin.yml says, into pluginsFolder/name. */
    @SuppressWarnings("unchecked")
    public static void load(File jarOrFolder, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrFolder.toURI().toURL()}, Bukkit.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(new File(pluginsFolder, String.valueOf(description.get("name"))));
        plugin.onEnable();
        ((Map<String, Map<String, Object>>) description.get("permissions"))
                .forEach((permission, settings) -> permissionDefaults.put(permission, settings.get("default")));
        ((Map<String, Object>) description.get("commands")).keySet().forEach(name -> commands.put(name, plugin));
    }

    /** "op NAME" makes NAME an operator, "NAME: command" runs it as that player, any other line as the console. */
    public static void runConsoleLine(String line) {
        if (line.startsWith("op ")) {
            operators.add(line.substring(3).trim());
        } else if (line.matches("\\w+:.*")) {
            String[] playerAndCommand = line.split(":", 2);
            dispatchCommand(getPlayer(playerAndCommand[0]), playerAndCommand[1]);
        } else if (!line.isBlank()) {
            dispatchCommand(console, line);
        }
    }

    /** Operators have every permission, other players those whose plugin.yml default is true. */
    public static Player getPlayer(String name) {
        return new Player() {
            public String getName() {
                return name;
            }

            public boolean hasPermission(String permission) {
                return operators.contains(name) || "true".equals(String.valueOf(permissionDefaults.get(permission)));
            }

            public void sendMessage(String message) {
                out.println("[" + name + "] " + message);
            }
        };
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    /** Hands a registered command to its plug-in; any other command line is printed as run. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        String name = words[0].toLowerCase();
        JavaPlugin plugin = commands.get(name);
        if (plugin == null) {
            out.println("Server ran: " + String.join(" ", words));
            return true;
        }
        return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
