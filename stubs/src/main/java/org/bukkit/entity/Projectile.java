/*
 * Stand-in for a Bukkit projectile (org.bukkit.entity.Projectile), such as an arrow, with the
 * entity that shot it.
 */
package org.bukkit.entity;

public class Projectile extends Entity {

    private final LivingEntity shooter;

    public Projectile(LivingEntity shooter) {
        super(shooter.getWorld());
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }
}
