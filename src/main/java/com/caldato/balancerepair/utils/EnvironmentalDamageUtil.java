/*
 * Turns an environmental damage event into the damage a player should take, using per-type
 * settings from the plugin's configuration, and also gives display helpers for messages. Each
 * method reads the plugin singleton on every call, so it must already be set up.
 */
package com.caldato.balancerepair.utils;

import com.caldato.balancerepair.BalanceRepair;
import com.caldato.balancerepair.config.ConfigManager;

import org.bukkit.entity.Player;

public class EnvironmentalDamageUtil {

    public static double calculateDamage(Player player, String damageType, double originalDamage) {
        BalanceRepair plugin = BalanceRepair.getInstance();
        ConfigManager configManager = plugin.getConfigManager();

        // A missing "Enable" key counts as on; the original damage is kept whenever the global
        // switch, the per-type switch or the type's settings are absent.
        if (!plugin.getConfig().getBoolean("Enable", true)) {
            return originalDamage;
        }

        if (!configManager.isEnvironmentalDamageEnabled(damageType)) {
            return originalDamage;
        }

        ConfigManager.EnvironmentalDamageConfig damageConfig = 
            configManager.getEnvironmentalDamageConfig(damageType);
        
        if (damageConfig == null) {
            return originalDamage;
        }

        // Starting at zero means an enabled type with all three options off deals no damage at
        // all.
        double finalDamage = 0.0;

        if (damageConfig.fixedEnable) {
            finalDamage = damageConfig.fixedValue;
        }

        // Percentages are configured as 0-100
        if (damageConfig.maxHealthEnable) {
            double percent = damageConfig.maxHealthValue / 100.0;
            // Example: fixed 2, max health 10% of 20, current health 50% of 10 gives 2 + 2 + 5 =
            // 9.
            finalDamage += player.getMaxHealth() * percent;
        }

        if (damageConfig.currentHealthEnable) {
            double percent = damageConfig.currentHealthValue / 100.0;
            finalDamage += player.getHealth() * percent;
        }

        return finalDamage;
    }

    public static boolean shouldProcessDamage(String damageType) {
        BalanceRepair plugin = BalanceRepair.getInstance();
        ConfigManager configManager = plugin.getConfigManager();
        // Applies the same two switches as calculateDamage, but does not check that the type's
        // settings exist.
        return plugin.getConfig().getBoolean("Enable", true) && 
               configManager.isEnvironmentalDamageEnabled(damageType);
    }

    public static String getDamageTypeName(String damageType) {
        BalanceRepair plugin = BalanceRepair.getInstance();
        // The type is lowercased to build the message key.
        return plugin.getLanguageManager().getMessage("environmental." + damageType.toLowerCase());
    }

    public static String formatDamage(double damage) {
        return String.format("%.2f", damage);
    }
}
