/*
 * Chooses and loads the message file the plugin prints from. loadLanguage first compares the major
 * version in config.yml with the plugin's, and rewrites the config and language files when they
 * differ. It then creates any missing language files and picks the language from the Language
 * setting, where "default" means the JVM locale. It loads lang/<code>.yml, falling back to en_us
 * and finally to an empty config. Bundled copies from the jar are attached as defaults, so keys
 * missing on disk still resolve. getMessage turns & into § colour codes and fills {key}
 * placeholders.
 */
package com.caldato.balancerepair.config;

import com.caldato.balancerepair.BalanceRepair;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

/**
 * Language Manager for BalanceRepair
 * Supports automatic detection ("default"), en_us, and zh_cn
 */
public class LanguageManager {
    
    private final BalanceRepair plugin;
    /**
     * Can hold a code with no matching file until loading fails and resets it to en_us.
     */
    private String currentLanguage;
    private FileConfiguration langConfig;
    
    private static final String DEFAULT_LANGUAGE = "en_us";
    /**
     * Drives only file creation and forced overwrites; other codes still load if their file exists
     * on disk.
     */
    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList(
        "en_us", "zh_cn"
    );
    
    public LanguageManager(BalanceRepair plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Load language based on config settings
     */
    public void loadLanguage() {
        // Handle version update first
        handleConfigVersion();
        
        // Ensure all supported language files exist (but don't overwrite)
        ensureAllLanguageFiles();
        
        // Read from Bukkit's own plugin config, not from ConfigManager, with en_us when the key is
        // absent. Reread from disk first, so that a reload sees an edited Language and Enable.
        plugin.reloadConfig();
        String configLang = plugin.getConfig().getString("Language", DEFAULT_LANGUAGE);
        
        // Determine target language
        if ("default".equalsIgnoreCase(configLang)) {
            currentLanguage = detectSystemLanguage();
            plugin.getServer().getConsoleSender().sendMessage("§7[§bBalanceRepair§7] §7Auto-detected system language: §b" + currentLanguage);
        } else {
            // Lower-cased so "ZH_CN" selects zh_cn.yml.
            currentLanguage = configLang.toLowerCase();
        }
        
        // Load target language file
        YamlConfiguration targetLangConfig = IConfig.loadConfig(plugin, "lang", currentLanguage);
        
        // If fails, fall back to en_us
        if (targetLangConfig == null) {
            // Hard-coded text, since no language file is loaded at this point.
            plugin.getServer().getConsoleSender().sendMessage("§e[BalanceRepair] Failed to load language file '" + currentLanguage + "', using default");
            currentLanguage = DEFAULT_LANGUAGE;
            targetLangConfig = IConfig.loadConfig(plugin, "lang", DEFAULT_LANGUAGE);
        }
        
        // A second null means en_us failed too.
        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage("§c[BalanceRepair] Failed to load language file, using empty config");
            // With an empty config, every getMessage call reports a missing key.
            langConfig = new YamlConfiguration();
            return;
        }
        
        langConfig = targetLangConfig;
        
        // Load bundled defaults for missing keys
        try {
            // This is a jar resource path, separate from the file on disk loaded above.
            InputStream defStream = plugin.getResource("lang/" + currentLanguage + ".yml");
            if (defStream == null) {
                // If original language file not found in JAR, use en_us as default
                defStream = plugin.getResource("lang/" + DEFAULT_LANGUAGE + ".yml");
            }
            if (defStream != null) {
                FileConfiguration defConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8)
                );
                // With defaults set, getString and getStringList fall back to the jar's values for
                // keys absent on disk.
                langConfig.setDefaults(defConfig);
                defStream.close();
            }
        } catch (Exception e) {
            plugin.getServer().getConsoleSender().sendMessage("§e[BalanceRepair] Failed to load default language fallback: " + e.getMessage());
        }
    }
    
    /**
     * Ensure all supported language files exist
     */
    private void ensureAllLanguageFiles() {
        IConfig.createDir(plugin, "lang");
        
        List<String> createdFiles = new ArrayList<>();
        List<String> skippedFiles = new ArrayList<>();
        
        for (String langCode : SUPPORTED_LANGUAGES) {
            String fileName = langCode + ".yml";
            File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);
            
            // Only check if file exists, don't overwrite
            if (!langFile.exists()) {
                // False means no overwrite. A false return is recorded as skipped, which the log
                // reports as not being in the jar.
                boolean created = IConfig.createResource(plugin, "lang", fileName, false);
                if (created) {
                    createdFiles.add(fileName);
                } else {
                    skippedFiles.add(fileName);
                }
            }
        }
        
        if (!createdFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage("§a[BalanceRepair] Created language files: §b" + String.join(", ", createdFiles));
        }
        if (!skippedFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage("§e[BalanceRepair] Skipped (not in jar): §7" + String.join(", ", skippedFiles));
        }
    }
    
    /**
     * Checks only files on disk, which ensureAllLanguageFiles created just before. For a zh_CN
     * locale it tries zh_cn first. If that file is missing it tries zh_zh, zh_cn, zh_us and zh_gb,
     * then returns en_us. A locale with no country yields "en_" first, which usually has no file.
     */
    private String detectSystemLanguage() {
        Locale systemLocale = Locale.getDefault();
        String language = systemLocale.getLanguage().toLowerCase();
        String country = systemLocale.getCountry().toLowerCase();
        
        String langCode = language + "_" + country;
        File langFile = new File(plugin.getDataFolder(), "lang/" + langCode + ".yml");
        if (langFile.exists()) {
            return langCode;
        }
        
        String[] commonVariants = {
            language + "_" + language,
            language + "_cn",
            language + "_us",
            language + "_gb"
        };
        
        for (String variant : commonVariants) {
            File variantFile = new File(plugin.getDataFolder(), "lang/" + variant + ".yml");
            if (variantFile.exists()) {
                return variant;
            }
        }
        
        return DEFAULT_LANGUAGE;
    }
    
    private void handleConfigVersion() {
        String pluginVersion = plugin.getDescription().getVersion();
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        
        boolean forceOverwrite = false;
        
        if (configFile.exists()) {
            YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(configFile);
            // A missing ConfigVersion gives "" and then -1, which never equals a parsed plugin
            // major, so the files are rewritten.
            String configVersion = existingConfig.getString("ConfigVersion", "");
            
            int pluginMajor = extractMajorVersion(pluginVersion);
            int configMajor = extractMajorVersion(configVersion);
            
            // Only the first component counts: plugin "2.1.0" against config "1.5" compares 2 with
            // 1 and forces an overwrite, while "2.3" against "2.0" does not.
            if (pluginMajor != configMajor) {
                forceOverwrite = true;
                plugin.getServer().getConsoleSender().sendMessage("§e[BalanceRepair] Major version changed (" + 
                    configVersion + " → " + pluginVersion + "), overwriting config files");
            }
        } else {
            // A first install always writes the bundled files.
            forceOverwrite = true;
        }
        
        // Use IConfig to create config.yml
        IConfig.createResource(plugin, "", "config.yml", forceOverwrite);
        
        // Overwrite all language files if forced
        if (forceOverwrite) {
            // A forced update replaces the language files as well, discarding edits made to them.
            IConfig.createDir(plugin, "lang");
            for (String langCode : SUPPORTED_LANGUAGES) {
                IConfig.createResource(plugin, "lang", langCode + ".yml", true);
            }
            if (configFile.exists()) {
                plugin.getServer().getConsoleSender().sendMessage("§a[BalanceRepair] Config files updated to new version");
            }
        }
    }
    
    private int extractMajorVersion(String version) {
        if (version == null || version.isEmpty()) {
            return -1;
        }
        
        try {
            // The dot is escaped because split takes a regex. A string of only dots splits to an
            // empty array and falls through to -1. A non-numeric first part such as "v2" also
            // gives -1.
            String[] parts = version.split("\\.");
            if (parts.length > 0) {
                return Integer.parseInt(parts[0].trim());
            }
        } catch (NumberFormatException e) {
            plugin.getServer().getConsoleSender().sendMessage("§e[BalanceRepair] Unable to parse version: " + version);
        }
        
        return -1;
    }
    
    public String getMessage(String path) {
        if (langConfig == null) {
            return "§c[Language Error] " + path;
        }
        
        // Checks the disk file first, then the jar defaults set in loadLanguage.
        String message = langConfig.getString(path);
        if (message == null) {
            plugin.getServer().getConsoleSender().sendMessage("§e[BalanceRepair] Missing message: §7" + path);
            // Returns a visible placeholder instead of null and logs the path every time it is
            // requested.
            return "§c[Missing: " + path + "]";
        }
        
        // Replaces every &, including literal ampersands in the text.
        return message.replace("&", "§");
    }
    
    public String getMessage(String path, Map<String, String> placeholders) {
        String message = getMessage(path);
        
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Values are inserted as-is, and each one must be non-null for replace to work.
                message = message.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        
        return message;
    }
    
    public String getMessage(String path, String key, String value) {
        // Replaces a single placeholder; for example, key "error" and value "x" turn "{error}"
        // into "x".
        return getMessage(path).replace("{" + key + "}", value);
    }
    
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    
    public FileConfiguration getConfig() {
        // A new object after each reload, so callers should fetch it again rather than cache it.
        return langConfig;
    }
}
