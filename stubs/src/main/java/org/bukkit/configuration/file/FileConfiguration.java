// Stand-in for the Bukkit API: the members that the plug-in calls; SnakeYAML reads and writes the file.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Nested maps read from YAML, addressed by dotted paths such as "codes.abc". */
public class FileConfiguration {

    private final Map<String, Object> root;

    private FileConfiguration(Map<String, Object> root) {
        this.root = root;
    }

    /** Reads a YAML file; a missing or empty file gives an empty configuration, invalid YAML throws. */
    public static FileConfiguration load(File file) {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            Map<String, Object> map = new Yaml().load(reader);
            return new FileConfiguration(map == null ? new LinkedHashMap<>() : map);
        } catch (FileNotFoundException e) {
            return new FileConfiguration(new LinkedHashMap<>());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setSplitLines(false);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    /** Stores the value, making missing parents; null removes the key. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.compute(keys[i], (key, child) -> child instanceof Map ? child : new LinkedHashMap<>());
        }
        if (value == null) {
            map.remove(keys[keys.length - 1]);
        } else {
            map.put(keys[keys.length - 1], value);
        }
    }

    /** The map at that path as a section of its own, or null where there is none. */
    @SuppressWarnings("unchecked")
    public FileConfiguration getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new FileConfiguration((Map<String, Object>) value) : null;
    }

    /** The keys directly under this section; this stand-in lists no deeper ones. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(root.keySet());
    }
}
