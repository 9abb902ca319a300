/*
 * Stand-in for Bukkit's damage event (org.bukkit.event.entity.EntityDamageEvent): an entity takes
 * damage from a cause, and handlers may change or cancel it.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {

    private final Entity entity;
    private final DamageCause cause;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        this.entity = damagee;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    /**
     * The stub stores just this one amount; Bukkit's setDamage sets the base damage and rescales
     * the armour and other modifiers, which this stub lacks.
     */
    public void setDamage(double damage) {
        this.damage = damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    /**
     * Only some of Bukkit's causes, without entity explosion, magic, thorns or custom, among
     * others.
     */
    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, VOID, FALL, CONTACT, DROWNING, FIRE, FIRE_TICK, LAVA, POISON, WITHER,
        STARVATION, CRAMMING, HOT_FLOOR, FLY_INTO_WALL, FALLING_BLOCK, LIGHTNING, SUFFOCATION,
        WORLD_BORDER, MELTING, DRAGON_BREATH, DRYOUT, FREEZE, SONIC_BOOM
    }
}
