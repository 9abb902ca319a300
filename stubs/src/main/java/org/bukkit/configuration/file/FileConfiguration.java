/*
 * Stand-in for a Bukkit configuration kept in a file (org.bukkit.configuration.file.FileConfiguration),
 * with defaults that answer for missing keys.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration defaults;

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new YamlConfiguration();
        }
        defaults.set(path, value);
    }

    @Override
    protected Object getDefault(String path) {
        return defaults == null ? null : defaults.find(path);
    }

    /** The values to write out, with the missing top-level defaults when asked. */
    protected Map<String, Object> toMap(boolean withDefaults) {
        Map<String, Object> map = toMap();
        if (withDefaults && defaults != null) {
            defaults.toMap().forEach(map::putIfAbsent);
        }
        return map;
    }

    public abstract void save(File file) throws IOException;
}
