/*
 * Small working replacement for YukinoaAPI's registration helpers, written from the plug-in's calls.
 */
package pers.tany.yukinoaapi.interfacepart.register;

import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface IRegister {

    /** Sets the executor of the plug-in's command that plugin.yml declares under this name. */
    static void registerCommands(JavaPlugin plugin, String name, CommandExecutor executor) {
        plugin.getCommand(name).setExecutor(executor);
    }

    static void registerEvents(JavaPlugin plugin, Listener listener) {
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);
    }
}
