/*
 * Rescales damage in entity-on-entity hits on two paths: an attack path when a player, directly or
 * through a projectile, hits any living entity, and a hurt path when a player is hit, unless the
 * environmental listener claims the hit. Each path multiplies by a configured factor, applies
 * combo stacks kept in shared static maps keyed by player name, rolls a critical hit, and cancels
 * the hit if the result falls under the minimum. Three global timers started in the constructor
 * reset hit counters and decay stacks, and cancelTasks stops them.
 */
package com.caldato.balancerepair.listener;

import com.caldato.balancerepair.BalanceRepair;
import com.caldato.balancerepair.command.Commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * 实体伤害事件监听器，处理PvE和PvP的伤害计算。
 */
public class DamageListener implements Listener {

  private final BalanceRepair plugin;
  /**
   * Shared by both critical rolls; nextDouble gives values in [0, 1), so a probability of 0 never
   * crits and 1 or more always does.
   */
  private static final Random RANDOM = new Random();

  // Per-player hit counters and combo stacks, keyed by player name
  public static final Map<String, Integer> ATTACK_NUMBER = new ConcurrentHashMap<>();
  public static final Map<String, Integer> HURT_NUMBER = new ConcurrentHashMap<>();
  public static final Map<String, Integer> ATTACK_STACKS = new ConcurrentHashMap<>();
  public static final Map<String, Integer> HURT_STACKS = new ConcurrentHashMap<>();

  /**
   * Holds the three timers started by initializeTimers so cancelTasks can stop them; the list is
   * then emptied.
   */
  private final ArrayList<IScheduler.Task> tasks = new ArrayList<>();

  public DamageListener(BalanceRepair plugin) {
    this.plugin = plugin;
    initializeTimers();
  }

  private void initializeTimers() {
    // Every 6000 ticks (five minutes at 20 ticks per second) all hit counters are wiped, so
    // partial progress toward a stack is lost.
    tasks.add(IScheduler.runGlobalTimer(plugin, task -> {
      ATTACK_NUMBER.clear();
      HURT_NUMBER.clear();
    }, 6000L, 6000L));

    // The configured clear times are multiplied by 20 to turn seconds into ticks; each period
    // removes one stack from every player in that map.
    long attackClear = this.plugin.getConfigManager().getAttackClearTime() * 20L;
    tasks.add(IScheduler.runGlobalTimer(plugin, task -> decay(ATTACK_STACKS), attackClear, attackClear));

    long hurtClear = this.plugin.getConfigManager().getHurtClearTime() * 20L;
    tasks.add(IScheduler.runGlobalTimer(plugin, task -> decay(HURT_STACKS), hurtClear, hurtClear));
  }

  // Removes one stack per player, dropping the entry when it reaches zero
  private static void decay(Map<String, Integer> stacks) {
    // Iterates over a copy of the keys because entries are removed during the loop; a value of 3
    // becomes 2, and a value of 1 is dropped because returning null from computeIfPresent removes
    // the key.
    for (String name : new ArrayList<>(stacks.keySet())) {
      stacks.computeIfPresent(name, (k, v) -> v > 1 ? v - 1 : null);
    }
  }

  public void cancelTasks() {
    for (IScheduler.Task task : tasks) {
      if (task != null) {
        task.cancel();
      }
    }
    tasks.clear();
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
    // The Enable switch defaults to true when absent.
    if (!this.plugin.getConfig().getBoolean("Enable", true)) {
      return;
    }

    // Captured before any change so debug messages can show the before and after values.
    double originalDamage = event.getDamage();

    // The attacking player is either the direct damager or the shooter of a projectile; any other
    // damager leaves it null and skips the attack path.
    Player damager = null;
    if (event.getDamager() instanceof Player) {
      damager = (Player) event.getDamager();
    } else if (event.getDamager() instanceof Projectile) {
      Projectile projectile = (Projectile) event.getDamager();
      if (projectile.getShooter() instanceof Player) {
        damager = (Player) projectile.getShooter();
      }
    }

    if (event.getEntity() instanceof LivingEntity && damager != null) {
      handlePlayerAttack(event, damager, originalDamage);
    }

    // In player-versus-player hits both paths run in order, so the hurt path scales damage already
    // changed by the attack path.
    if (event.getEntity() instanceof Player && !EnvironmentalListener.isOverriddenByEnvironmental(this.plugin, event)) {
      Player victim = (Player) event.getEntity();
      handlePlayerHurt(event, victim, originalDamage);
    }
  }

  private void handlePlayerAttack(EntityDamageByEntityEvent event, Player damager, double originalDamage) {
    event.setDamage(event.getDamage() * this.plugin.getConfigManager().getPlayerAttackMultiplier());

    // Applies the limit multiplier up to getDamageCycle times while damage stays above the limit,
    // e.g. damage 30, limit 20, multiplier 0.5, three cycles: 30 becomes 15, then the check fails
    // for the remaining cycles.
    for (int i = 0; i < this.plugin.getConfigManager().getDamageCycle(); i++) {
      if (event.getDamage() > this.plugin.getConfigManager().getDamageLimit()) {
        event.setDamage(event.getDamage() * this.plugin.getConfigManager().getLimitDamageMultiplier());
      }
    }

    if (!this.plugin.getConfigManager().getComboBlackWorlds().contains(damager.getWorld().getName())) {
      handleAttackCombo(damager, event);
    }

    // The crit roll runs after the combo, so it multiplies the combo-adjusted value.
    handlePlayerCritical(event, damager);

    // Debug message
    if (Commands.DEBUG_PLAYERS.contains(damager.getName())) {
      Map<String, String> placeholders = new HashMap<>();
      placeholders.put("damage", String.format("%.2f", originalDamage));
      placeholders.put("endDamage", String.format("%.2f", event.getDamage()));
      damager.sendMessage(this.plugin.getLanguageManager().getMessage("debug.attack-damage", placeholders));
    }

    // Below the minimum the hit is cancelled and the attacker is told the minimum; the hurt path
    // cancels without a message.
    if (event.getDamage() < this.plugin.getConfigManager().getMinDamage()) {
        damager.sendMessage(this.plugin.getLanguageManager().getMessage("combat.min-damage", "damage", String.format("%.2f", this.plugin.getConfigManager().getMinDamage())));
        event.setCancelled(true);
    }
  }

  private void handlePlayerHurt(EntityDamageByEntityEvent event, Player victim, double originalDamage) {
    event.setDamage(event.getDamage() * this.plugin.getConfigManager().getPlayerHurtMultiplier());

    if (!this.plugin.getConfigManager().getComboBlackWorlds().contains(victim.getWorld().getName())) {
      handleHurtCombo(victim, event);
    }

    handleEntityCritical(event, victim);

    // Debug message
    if (Commands.DEBUG_PLAYERS.contains(victim.getName())) {
      Map<String, String> placeholders = new HashMap<>();
      placeholders.put("damage", String.format("%.2f", originalDamage));
      placeholders.put("endDamage", String.format("%.2f", event.getDamage()));
      victim.sendMessage(this.plugin.getLanguageManager().getMessage("debug.hurt-damage", placeholders));
    }

    if (event.getDamage() < this.plugin.getConfigManager().getMinDamage()) {
      event.setCancelled(true);
    }
  }

  private void handleAttackCombo(Player damager, EntityDamageByEntityEvent event) {
    String name = damager.getName();
    int currentCount = ATTACK_NUMBER.getOrDefault(name, 0) + 1;
    // Each qualifying hit adds one to the counter; when it reaches the configured count the
    // counter resets and the stack count grows by one, capped at the maximum, e.g. with a count of
    // 3 the third hit adds a stack.
    if (currentCount >= this.plugin.getConfigManager().getAttackNumber()) {
      ATTACK_NUMBER.remove(name);
      int newStacks = Math.min(this.plugin.getConfigManager().getAttackMaxStacks(), ATTACK_STACKS.getOrDefault(name, 0) + 1);
      ATTACK_STACKS.put(name, newStacks);
    } else {
      ATTACK_NUMBER.put(name, currentCount);
    }

    if (Commands.DEBUG_PLAYERS.contains(name)) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("stacks", String.valueOf(ATTACK_STACKS.getOrDefault(name, 0)));
        placeholders.put("number", String.valueOf(ATTACK_NUMBER.getOrDefault(name, 0)));
        damager.sendMessage(this.plugin.getLanguageManager().getMessage("debug.attack-combo", placeholders));
    }

    int stacks = ATTACK_STACKS.getOrDefault(name, 0);
    if (stacks > 0) {
      // Stacks compound: a reduction of 0.1 with 2 stacks multiplies damage by 0.9 squared, 0.81.
      double reduction = 1.0 - this.plugin.getConfigManager().getAttackDamageReduction();
      event.setDamage(Math.max(event.getDamage() * Math.pow(reduction, stacks), 0));
    }
  }

  private void handleHurtCombo(Player victim, EntityDamageByEntityEvent event) {
    String name = victim.getName();
    int currentCount = HURT_NUMBER.getOrDefault(name, 0) + 1;
    if (currentCount >= this.plugin.getConfigManager().getHurtNumber()) {
      HURT_NUMBER.remove(name);
      int newStacks = Math.min(this.plugin.getConfigManager().getHurtMaxStacks(), HURT_STACKS.getOrDefault(name, 0) + 1);
      HURT_STACKS.put(name, newStacks);
    } else {
      HURT_NUMBER.put(name, currentCount);
    }

    if (Commands.DEBUG_PLAYERS.contains(name)) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("stacks", String.valueOf(HURT_STACKS.getOrDefault(name, 0)));
        placeholders.put("number", String.valueOf(HURT_NUMBER.getOrDefault(name, 0)));
        victim.sendMessage(this.plugin.getLanguageManager().getMessage("debug.hurt-combo", placeholders));
    }
    
    int stacks = HURT_STACKS.getOrDefault(name, 0);
    if (stacks > 0) {
      // Unlike the attack side this grows linearly: an increase of 0.1 with 3 stacks gives damage
      // times 1.3.
      event.setDamage(event.getDamage() + event.getDamage() * this.plugin.getConfigManager().getHurtDamageIncrease() * stacks);
    }
  }

  private void handlePlayerCritical(EntityDamageByEntityEvent event, Player damager) {
    if (RANDOM.nextDouble() < this.plugin.getConfigManager().getPlayerCritProbability()) {
      event.setDamage(event.getDamage() * this.plugin.getConfigManager().getPlayerCritDamage());
      damager.sendMessage(this.plugin.getLanguageManager().getMessage("combat.player-critical", "damage", String.format("%.2f", event.getDamage())));
    }
  }

  private void handleEntityCritical(EntityDamageByEntityEvent event, Player victim) {
    if (RANDOM.nextDouble() < this.plugin.getConfigManager().getEntityCritProbability()) {
      event.setDamage(event.getDamage() * this.plugin.getConfigManager().getEntityCritDamage());
      victim.sendMessage(this.plugin.getLanguageManager().getMessage("combat.entity-critical", "damage", String.format("%.2f", event.getDamage())));
    }
  }
}
