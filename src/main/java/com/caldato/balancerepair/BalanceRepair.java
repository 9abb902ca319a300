/*
 * Starts the plugin in a fixed order. The language manager loads first, so the scheduler check and
 * later errors can print localized text. If the YukinoaAPI scheduler class is missing, the plugin
 * disables itself and stops there. Otherwise it loads the config, registers the command and both
 * listeners, and starts metrics. Shutdown cancels the damage listener's tasks and stops metrics,
 * checking each for null because enable may have returned early. A static instance plus getters
 * give other classes access to the managers.
 */
package com.caldato.balancerepair;

import com.caldato.balancerepair.command.Commands;
import com.caldato.balancerepair.config.ConfigManager;
import com.caldato.balancerepair.config.LanguageManager;
import com.caldato.balancerepair.listener.DamageListener;
import com.caldato.balancerepair.listener.EnvironmentalListener;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import pers.tany.yukinoaapi.interfacepart.register.IRegister;

/**
 * Main plugin class handling initialization and lifecycle management
 */
public class BalanceRepair extends JavaPlugin {
    
    /**
     * Assigned at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static BalanceRepair instance;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private DamageListener damageListener;
    private Metrics metrics;
    
    private static final int BSTATS_PLUGIN_ID = 29020;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // Load language system first
        languageManager = new LanguageManager(this);
        languageManager.loadLanguage();
        
        // Check scheduler availability
        if (!hasScheduler()) {
            sendMessage(languageManager.getMessage("plugin.scheduler-missing"));
            getServer().getPluginManager().disablePlugin(this);
            // Returning here leaves configManager, damageListener and metrics null, so their
            // getters return null in this state.
            return;
        }
        
        // Load configuration
        configManager = new ConfigManager(this);
        configManager.loadConfig();
        
        // Register command executor and tab completer
        Commands commands = new Commands(this);
        // One Commands object serves as both executor and tab completer, so both share its debug
        // set and plugin reference.
        IRegister.registerCommands(this, "BalanceRepair", commands);
        // getCommand only finds the command if it is declared in the plugin descriptor under this
        // exact name.
        getCommand("BalanceRepair").setTabCompleter(commands);
        
        // Register damage listener
        damageListener = new DamageListener(this);
        IRegister.registerEvents(this, damageListener);
        
        // Register environmental damage listener
        IRegister.registerEvents(this, new EnvironmentalListener(this));
        
        // Initialize bStats metrics
        metrics = new Metrics(this, BSTATS_PLUGIN_ID);
        
        sendMessage(languageManager.getMessage("plugin.enabled"));
    }
    
    @Override
    public void onDisable() {
        // Cancel all tasks
        if (damageListener != null) {
            damageListener.cancelTasks();
        }
        
        // Shutdown metrics
        if (metrics != null) {
            metrics.shutdown();
        }
        
        if (languageManager != null) {
            sendMessage(languageManager.getMessage("plugin.disabled"));
        }
    }
    
    /**
     * Check if the YukinoaAPI scheduler is available
     */
    private static boolean hasScheduler() {
        try {
            // Only tests that the class can be found and loaded; nothing from it is used here.
            Class.forName("pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
    
    /**
     * Send message to console
     */
    public void sendMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }
    
    /**
     * Send warning message to console
     */
    public void sendWarning(String message) {
        // Before the language manager is assigned, a hard-coded prefix is used so early warnings
        // still print.
        if (languageManager != null) {
            String prefix = languageManager.getMessage("console.warning-prefix");
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } else {
            Bukkit.getConsoleSender().sendMessage("§e[WARNING] " + message);
        }
    }
    
    /**
     * Send error message to console
     */
    public void sendError(String message) {
        if (languageManager != null) {
            String prefix = languageManager.getMessage("console.error-prefix");
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } else {
            Bukkit.getConsoleSender().sendMessage("§c[ERROR] " + message);
        }
    }
    
    /**
     * Get plugin instance
     */
    public static BalanceRepair getInstance() {
        // Null until onEnable has run.
        return instance;
    }
    
    /**
     * Get configuration manager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    /**
     * Get language manager
     */
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    
    /**
     * Get metrics instance
     */
    public Metrics getMetrics() {
        return metrics;
    }
}
