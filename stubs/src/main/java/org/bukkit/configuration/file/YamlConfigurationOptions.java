/*
 * Stand-in for Bukkit's YAML save options (org.bukkit.configuration.file.YamlConfigurationOptions):
 * a header and whether defaults are written out with the values.
 */
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    String header;
    boolean copyDefaults;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }
}
