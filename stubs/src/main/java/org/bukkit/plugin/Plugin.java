/*
 * Stand-in for a Bukkit plug-in (org.bukkit.plugin.Plugin), with what bStats asks of it.
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
