/*
 * Reads config.yml through IConfig into typed fields that other classes read through getters.
 * These cover total damage multipliers and limits, combo stacking, critical hit odds and
 * multipliers, and per-type environmental damage. loadConfig runs again on reload and overwrites
 * every field in place. Percent strings become fractions, for example "44%" becomes 0.44, and a
 * few values are checked afterwards and reset to their defaults when out of range. If the file
 * cannot be loaded, an empty config is kept and all fields keep their previous values; on a first
 * failed load they stay 0 and the world list stays null.
 */
package com.caldato.balancerepair.config;

import com.caldato.balancerepair.BalanceRepair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

/**
 * Configuration manager for BalanceRepair
 */
public class ConfigManager {
    
    private final BalanceRepair plugin;
    /**
     * Replaced on every load, so callers of getConfig should not hold on to an older instance.
     */
    private YamlConfiguration config;
    
    // Total damage configuration
    private double playerAttackMultiplier;
    /**
     * This field and the one above hold fractions from parsePercentage, where 1.0 means 100%. The
     * other three fields below are read as plain numbers.
     */
    private double playerHurtMultiplier;
    private double minDamage;
    private int damageCycle;
    private double damageLimit;
    private double limitDamageMultiplier;
    
    // Combo configuration
    private List<String> comboBlackWorlds;
    /**
     * Counts, clear times and maximum stacks are plain integers. The two damage fields are
     * fractions, for example the default "10%" gives 0.1.
     */
    private int attackNumber;
    private double attackDamageReduction;
    private int attackClearTime;
    private int attackMaxStacks;
    private int hurtNumber;
    private double hurtDamageIncrease;
    private int hurtClearTime;
    private int hurtMaxStacks;
    
    // Critical hit configuration
    private double playerCritProbability;
    /**
     * Both probabilities and damages are fractions: "2%" gives 0.02 and "500%" gives 5.0.
     */
    private double playerCritDamage;
    private double entityCritProbability;
    private double entityCritDamage;
    
    // Environmental damage configuration
    private final Map<String, EnvironmentalDamageConfig> environmentalDamageConfigs = new HashMap<>();
    
    /**
     * One instance per key under EnvironmentalDamage, with fields filled directly by
     * loadEnvironmentalDamageConfig. Each switch defaults to false and each value to 0.0 when
     * absent.
     */
    public static class EnvironmentalDamageConfig {
        public boolean enabled;
        public boolean fixedEnable;
        public double fixedValue;
        public boolean maxHealthEnable;
        public double maxHealthValue;
        public boolean currentHealthEnable;
        public double currentHealthValue;
    }
    
    public ConfigManager(BalanceRepair plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Load or reload configuration using IConfig
     */
    public void loadConfig() {
        // A null result counts as a load failure; the empty folder argument puts the file at the
        // data folder root.
        config = IConfig.loadConfig(plugin, "", "config");
        if (config == null) {
            plugin.sendError(plugin.getLanguageManager().getMessage("error.config-load-failed"));
            // Use empty config as fallback
            config = new YamlConfiguration();
            // Returning here skips every loader and the validation step, so the old field values
            // remain in use.
            return;
        }
        
        // Load all configuration values
        loadTotalDamageConfig();
        loadComboConfig();
        loadCriticalConfig();
        loadEnvironmentalDamageConfig();
        
        // Validate critical values
        validateConfig();
    }
    
    /**
     * Load total damage configuration
     */
    private void loadTotalDamageConfig() {
        // Defaults go through the same parser, so "100%" gives 1.0 and the LimitDamage default
        // "10%" gives 0.1.
        playerAttackMultiplier = parsePercentage(config.getString("TotalDamage.PlayerAttack", "100%"));
        playerHurtMultiplier = parsePercentage(config.getString("TotalDamage.PlayerHurt", "100%"));
        minDamage = config.getDouble("TotalDamage.MinDamage", 0.1);
        damageCycle = config.getInt("TotalDamage.Cycle", 3);
        damageLimit = config.getDouble("TotalDamage.Limit", 100.0);
        limitDamageMultiplier = parsePercentage(config.getString("TotalDamage.LimitDamage", "10%"));
    }
    
    /**
     * Load combo configuration
     */
    private void loadComboConfig() {
        // Empty when the key is missing, because getStringList returns an empty list rather than
        // null.
        comboBlackWorlds = config.getStringList("Combo.BlackWorld");
        attackNumber = config.getInt("Combo.AttackNumber", 60);
        attackDamageReduction = parsePercentage(config.getString("Combo.AttackDamage", "10%"));
        attackClearTime = config.getInt("Combo.AttackClear", 10);
        attackMaxStacks = config.getInt("Combo.AttackMax", 100);
        hurtNumber = config.getInt("Combo.HurtNumber", 4);
        hurtDamageIncrease = parsePercentage(config.getString("Combo.HurtDamage", "44%"));
        hurtClearTime = config.getInt("Combo.HurtClear", 44);
        hurtMaxStacks = config.getInt("Combo.HurtMax", 44);
    }
    
    /**
     * Load critical hit configuration
     */
    private void loadCriticalConfig() {
        playerCritProbability = parsePercentage(config.getString("CriticalStrikes.PlayerProbability", "2%"));
        playerCritDamage = parsePercentage(config.getString("CriticalStrikes.PlayerDamage", "500%"));
        entityCritProbability = parsePercentage(config.getString("CriticalStrikes.EntityProbability", "0.1%"));
        entityCritDamage = parsePercentage(config.getString("CriticalStrikes.EntityDamage", "500%"));
    }
    
    /**
     * Load environmental damage configuration
     */
    private void loadEnvironmentalDamageConfig() {
        // Cleared first, so damage types removed from the file disappear on reload.
        environmentalDamageConfigs.clear();
        
        ConfigurationSection envSection = config.getConfigurationSection("EnvironmentalDamage");
        // Without the section the map stays empty, and every type then reads as disabled.
        if (envSection == null) return;
        
        // Only direct child keys are read. Each key is stored exactly as written, so later lookups
        // must match its case.
        for (String damageType : envSection.getKeys(false)) {
            EnvironmentalDamageConfig damageConfig = new EnvironmentalDamageConfig();
            String basePath = "EnvironmentalDamage." + damageType;
            
            damageConfig.enabled = config.getBoolean(basePath + ".Enable", false);
            damageConfig.fixedEnable = config.getBoolean(basePath + ".Fixed.Enable", false);
            damageConfig.fixedValue = config.getDouble(basePath + ".Fixed.Value", 0.0);
            damageConfig.maxHealthEnable = config.getBoolean(basePath + ".MaxHealth.Enable", false);
            damageConfig.maxHealthValue = config.getDouble(basePath + ".MaxHealth.Value", 0.0);
            damageConfig.currentHealthEnable = config.getBoolean(basePath + ".CurrentHealth.Enable", false);
            damageConfig.currentHealthValue = config.getDouble(basePath + ".CurrentHealth.Value", 0.0);
            
            environmentalDamageConfigs.put(damageType, damageConfig);
        }
    }
    
    /**
     * Parse percentage string (e.g., "100%") to multiplier (e.g., 1.0)
     */
    private double parsePercentage(String percentStr) {
        // Null or empty counts as 100%.
        if (percentStr == null || percentStr.isEmpty()) return 1.0;
        try {
            // Removes every % sign and trims spaces, so " 44 % " becomes "44" and then 0.44, and
            // "0.1%" becomes 0.001. Negative numbers pass through unchanged.
            String cleaned = percentStr.replace("%", "").trim();
            return Double.parseDouble(cleaned) / 100.0;
        } catch (NumberFormatException e) {
            // Hard-coded English text, unlike the other warnings here, which come from the
            // language file.
            plugin.sendWarning("Invalid percentage format: " + percentStr + ", using 100%");
            return 1.0;
        }
    }
    
    /**
     * Validate configuration values
     */
    private void validateConfig() {
        // Zero is allowed for minDamage and damageCycle; only negative values are reset, to 0.1
        // and 3.
        if (minDamage < 0) {
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-min-damage"));
            minDamage = 0.1;
        }
        if (damageCycle < 0) {
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-cycle"));
            damageCycle = 3;
        }
        // Clear times must be strictly positive; zero or less resets them to 10 and 44.
        if (attackClearTime <= 0) {
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-attack-clear"));
            attackClearTime = 10;
        }
        if (hurtClearTime <= 0) {
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-hurt-clear"));
            hurtClearTime = 44;
        }
    }
    
    // Getters
    public YamlConfiguration getConfig() { return config; }
    public double getPlayerAttackMultiplier() { return playerAttackMultiplier; }
    public double getPlayerHurtMultiplier() { return playerHurtMultiplier; }
    public double getMinDamage() { return minDamage; }
    public int getDamageCycle() { return damageCycle; }
    public double getDamageLimit() { return damageLimit; }
    public double getLimitDamageMultiplier() { return limitDamageMultiplier; }
    public List<String> getComboBlackWorlds() { return comboBlackWorlds; }
    public int getAttackNumber() { return attackNumber; }
    public double getAttackDamageReduction() { return attackDamageReduction; }
    public int getAttackClearTime() { return attackClearTime; }
    public int getAttackMaxStacks() { return attackMaxStacks; }
    public int getHurtNumber() { return hurtNumber; }
    public double getHurtDamageIncrease() { return hurtDamageIncrease; }
    public int getHurtClearTime() { return hurtClearTime; }
    public int getHurtMaxStacks() { return hurtMaxStacks; }
    public double getPlayerCritProbability() { return playerCritProbability; }
    public double getPlayerCritDamage() { return playerCritDamage; }
    public double getEntityCritProbability() { return entityCritProbability; }
    public double getEntityCritDamage() { return entityCritDamage; }
    /**
     * Returns null for a type with no entry, so callers must check for null.
     */
    public EnvironmentalDamageConfig getEnvironmentalDamageConfig(String damageType) {
        return environmentalDamageConfigs.get(damageType);
    }
    /**
     * Unknown types read as disabled instead of throwing.
     */
    public boolean isEnvironmentalDamageEnabled(String damageType) {
        EnvironmentalDamageConfig damageConfig = environmentalDamageConfigs.get(damageType);
        return damageConfig != null && damageConfig.enabled;
    }
}
