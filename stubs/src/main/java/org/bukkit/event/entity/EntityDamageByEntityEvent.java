/*
 * Stand-in for Bukkit's damage-by-entity event (org.bukkit.event.entity.EntityDamageByEntityEvent):
 * damage that another entity, such as a player, a mob or an arrow, deals.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, double damage) {
        super(damagee, cause, damage);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
