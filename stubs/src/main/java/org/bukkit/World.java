/*
 * Stand-in for a Bukkit world (org.bukkit.World): only its name.
 */
package org.bukkit;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
