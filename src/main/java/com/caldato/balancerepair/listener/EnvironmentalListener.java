/*
 * Replaces the damage a player takes from configured environmental causes with a value computed
 * from a fixed amount and percentages of the player's maximum and current health. It runs at the
 * lowest priority, so it acts before other listeners. Causes that arrive as entity-on-entity
 * events are handled only for four entity-sourced causes, and DamageListener calls
 * isOverriddenByEnvironmental to skip its hurt path for those when enabled, so the computed value
 * is not rescaled there.
 */
package com.caldato.balancerepair.listener;

import com.caldato.balancerepair.BalanceRepair;
import com.caldato.balancerepair.command.Commands;
import com.caldato.balancerepair.config.ConfigManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * 处理玩家受到的环境伤害事件。
 * <p>
 * 该监听器以 LOWEST 优先级运行，即最先被调用。对于与实体相关联的环境伤害类型，
 * DamageListener 会通过 {@link #isOverriddenByEnvironmental} 跳过其受伤处理。
 * <p>
 * 仅当配置文件中为特定伤害类型启用了环境伤害时，此监听器才会处理伤害。
 */
public class EnvironmentalListener implements Listener {

  private final BalanceRepair plugin;
  /**
   * These causes come with an entity damager and would otherwise also reach DamageListener's hurt
   * path.
   */
  private static final Set<String> ENTITY_SOURCED_CAUSES = new HashSet<>(Arrays.asList(
      "FALLING_BLOCK",
      "LIGHTNING",
      "SONIC_BOOM",
      "DRAGON_BREATH"
  ));

  public EnvironmentalListener(BalanceRepair plugin) {
    this.plugin = plugin;
  }

  @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
  public void onEnvironmentalDamage(EntityDamageEvent event) {
    if (!(event.getEntity() instanceof Player)) {
      return;
    }

    // If it's an EntityDamageByEntityEvent but NOT one of the specific environmental causes, ignore it.
    if (event instanceof EntityDamageByEntityEvent && !ENTITY_SOURCED_CAUSES.contains(event.getCause().name())) {
      return;
    }

    Player player = (Player) event.getEntity();
    String damageType = getDamageTypeName(event);

    // Causes without a mapped type, or whose type is disabled in config, leave the event
    // untouched.
    if (damageType == null || !this.plugin.getConfigManager().isEnvironmentalDamageEnabled(damageType)) {
      return;
    }

    double originalDamage = event.getDamage();
    double finalDamage = calculateEnvironmentalDamage(player, damageType);
    // The computed value replaces the incoming damage entirely rather than scaling it.
    event.setDamage(finalDamage);

    // Debug message
    if (Commands.DEBUG_PLAYERS.contains(player.getName())) {
        // The lowercased type name forms the language key, e.g. HotFloor gives
        // environmental.hotfloor.
        String typeName = this.plugin.getLanguageManager().getMessage("environmental." + damageType.toLowerCase());
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("typeName", typeName);
        placeholders.put("damage", String.format("%.2f", originalDamage));
        placeholders.put("finalDamage", String.format("%.2f", finalDamage));
        player.sendMessage(this.plugin.getLanguageManager().getMessage("debug.environmental-damage", placeholders));
    }
  }
  
  /**
   * Checks if the event is one that should be handled by this listener.
   * @param plugin The main plugin instance.
   * @param event The event to check.
   * @return true if DamageListener should ignore this event.
   */
  public static boolean isOverriddenByEnvironmental(BalanceRepair plugin, EntityDamageEvent event) {
      // Only the four entity-sourced causes can override, and the type must also be enabled,
      // matching the checks in onEnvironmentalDamage.
      if (!ENTITY_SOURCED_CAUSES.contains(event.getCause().name())) {
          return false;
      }

      String damageType = getDamageTypeName(event);
      return damageType != null && plugin.getConfigManager().isEnvironmentalDamageEnabled(damageType);
  }

  private static String getDamageTypeName(EntityDamageEvent event) {
    // Matches on the cause name string and returns its config key; FIRE and FIRE_TICK share Fire,
    // STARVATION maps to Hunger, and any unlisted cause yields null.
    switch (event.getCause().name()) {
      case "VOID": return "Void";
      case "FALL": return "Fall";
      case "CONTACT": return "Contact";
      case "DROWNING": return "Drowning";
      case "FIRE":
      case "FIRE_TICK": return "Fire";
      case "LAVA": return "Lava";
      case "POISON": return "Poison";
      case "WITHER": return "Wither";
      case "STARVATION": return "Hunger";
      case "CRAMMING": return "Cramming";
      case "HOT_FLOOR": return "HotFloor";
      case "FLY_INTO_WALL": return "FlyIntoWall";
      case "FALLING_BLOCK": return "FallingBlock";
      case "LIGHTNING": return "Lightning";
      case "SUFFOCATION": return "Suffocation";
      case "WORLD_BORDER": return "WorldBorder";
      case "MELTING": return "Melting";
      case "DRAGON_BREATH": return "DragonBreath";
      case "DRYOUT": return "Dryout";
      case "FREEZE": return "Freeze";
      case "SONIC_BOOM": return "SonicBoom";
      default: return null;
    }
  }

  private double calculateEnvironmentalDamage(Player player, String damageType) {
    ConfigManager.EnvironmentalDamageConfig damageConfig = this.plugin.getConfigManager().getEnvironmentalDamageConfig(damageType);
    // A missing config entry gives zero damage.
    if (damageConfig == null) {
      return 0.0;
    }

    // The three parts add up, e.g. fixed 2 plus 10 percent of 20 max health plus 5 percent of 10
    // current health gives 2 + 2 + 0.5 = 4.5; with every part disabled the result is 0.
    double finalDamage = 0.0;

    if (damageConfig.fixedEnable) {
      finalDamage = damageConfig.fixedValue;
    }

    if (damageConfig.maxHealthEnable) {
      double percent = damageConfig.maxHealthValue / 100.0;
      finalDamage += player.getMaxHealth() * percent;
    }

    if (damageConfig.currentHealthEnable) {
      double percent = damageConfig.currentHealthValue / 100.0;
      finalDamage += player.getHealth() * percent;
    }

    return finalDamage;
  }
}
