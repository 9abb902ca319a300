/*
 * Small working replacement for YukinoaAPI's configuration helpers, written from the plug-in's
 * calls. Folders are relative to the plug-in's data folder; "" is the data folder itself.
 */
package pers.tany.yukinoaapi.interfacepart.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public interface IConfig {

    static void createDir(JavaPlugin plugin, String folder) {
        new File(plugin.getDataFolder(), folder).mkdirs();
    }

    /**
     * Copies the jar's resource folder/fileName into the data folder, overwriting an existing file
     * only when replace is true. False when the jar lacks the resource or the copy fails.
     */
    static boolean createResource(JavaPlugin plugin, String folder, String fileName, boolean replace) {
        String path = folder.isEmpty() ? fileName : folder + "/" + fileName;
        File target = new File(plugin.getDataFolder(), path);
        try (InputStream in = plugin.getResource(path)) {
            if (in == null) {
                return false;
            }
            if (replace || !target.exists()) {
                target.getParentFile().mkdirs();
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Loads folder/name.yml from the data folder, or null when it is missing or can't be read. */
    static YamlConfiguration loadConfig(JavaPlugin plugin, String folder, String name) {
        File file = new File(new File(plugin.getDataFolder(), folder), name + ".yml");
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
            return config;
        } catch (IOException e) {
            return null;
        }
    }
}
