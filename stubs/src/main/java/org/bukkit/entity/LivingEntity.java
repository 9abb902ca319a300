/*
 * Stand-in for a Bukkit living entity (org.bukkit.entity.LivingEntity): an entity with health,
 * 20 of 20 at first.
 */
package org.bukkit.entity;

import org.bukkit.World;

public class LivingEntity extends Entity {

    private double health = 20.0;
    private double maxHealth = 20.0;

    public LivingEntity(World world) {
        super(world);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
    }
}
