// Stand-in for the Bukkit API: the members that the plug-in calls, and init, by which the server gives it its folder.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/** The main class of a plug-in, with its config.yml in its data folder. */
public abstract class JavaPlugin {

    private File configFile;
    private FileConfiguration config;

    public final void init(File dataFolder) {
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    /** Copies the config.yml bundled with the plug-in into its data folder, unless one is there. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.copy(bundled, configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml again into a new configuration; invalid YAML throws and keeps the old one. */
    public void reloadConfig() {
        config = FileConfiguration.load(configFile);
    }

    public void saveConfig() {
        getConfig().save(configFile);
    }
}
