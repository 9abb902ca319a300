/*
 * Stand-in for a Bukkit entity (org.bukkit.entity.Entity): only the world it is in.
 */
package org.bukkit.entity;

import org.bukkit.World;

public class Entity {

    private World world;

    public Entity(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }
}
