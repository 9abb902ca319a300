/*
 * The rules and error paths that the damage, environmental and language jobs rest on.
 */
package com.caldato.balancerepair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldato.balancerepair.config.ConfigManager;
import com.caldato.balancerepair.listener.DamageListener;
import com.caldato.balancerepair.utils.EnvironmentalDamageUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Most tests pass noCrits so damage is exact; each reload edits the data folder's config.yml, and
 * earlier edits in a test stay in the file for later reloads.
 */
class RulesTest {

    @TempDir
    Path plugins;

    @Test
    void percentagesParseAndInvalidValuesReset() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            // Every value here is odd or invalid, and the assertions give each fallback: " 44 % "
            // still parses to 0.44, "abc" becomes 100%, a negative MinDamage 0.1, a negative Cycle
            // 3, and zero clear times 10 and 44.
            test.reload("TotalDamage.PlayerAttack", " 44 % ", "TotalDamage.PlayerHurt", "abc",
                "TotalDamage.MinDamage", -1, "TotalDamage.Cycle", -1, "Combo.AttackClear", 0, "Combo.HurtClear", 0);
            ConfigManager config = test.plugin.getConfigManager();
            assertEquals(0.44, config.getPlayerAttackMultiplier(), 1e-9);
            assertEquals(1.0, config.getPlayerHurtMultiplier());
            assertEquals(0.1, config.getMinDamage());
            assertEquals(3, config.getDamageCycle());
            assertEquals(10, config.getAttackClearTime());
            assertEquals(44, config.getHurtClearTime());
            String output = test.output();
            assertTrue(output.contains("[console] §e[BalanceRepair] [WARNING] Invalid percentage format: abc, using 100%"), output);
            assertTrue(output.contains("[WARNING] TotalDamage.MinDamage is negative, using 0.1"), output);
            assertTrue(output.contains("[WARNING] Combo.HurtClear must be above 0, using 44"), output);
        }
    }

    @Test
    void limitAppliesOncePerCycleWhileAboveIt() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            // Trace: 100 halves to 50 and again to 25, then stops after two cycles though 25 is
            // still above 20; 30 halves once to 15, which is no longer above 20.
            test.reload("TotalDamage.Limit", 20.0, "TotalDamage.LimitDamage", "50%", "TotalDamage.Cycle", 2);
            assertEquals(25, test.hit(test.player("Alex"), TestServer.mob(), 100).getDamage(), 1e-9);
            assertEquals(15, test.hit(test.player("Alex"), TestServer.mob(), 30).getDamage(), 1e-9);
        }
    }

    @Test
    void hitsBelowTheMinimumAreCancelledOnBothPaths() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            // 10 at 10% is 1, below the minimum of 5, so the player's hit is cancelled and the
            // attacker is told why.
            test.reload("TotalDamage.MinDamage", 5.0, "TotalDamage.PlayerAttack", "10%");
            test.output();
            assertTrue(test.hit(test.player("Alex"), TestServer.mob(), 10).isCancelled());
            assertEquals("[Alex] §cYour hit was below the minimum damage of 5.00 and was cancelled.\n", test.output());
            // The mob's cancelled 1 damage to Bob sends no message to anyone.
            assertTrue(test.hit(TestServer.mob(), test.player("Bob"), 1).isCancelled());
            assertEquals("", test.output());
            // A hit of exactly 5 goes through, so only damage below the minimum is cancelled.
            assertFalse(test.hit(TestServer.mob(), test.player("Bob"), 5).isCancelled());
        }
    }

    @Test
    void comboStacks() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            // Trace: Alex's 8 becomes 4, then 2, then stays 2 because AttackMax caps the stacks at
            // two; Bob's 4 from mobs becomes 6, then 8.
            test.reload("Combo.AttackNumber", 1, "Combo.AttackDamage", "50%", "Combo.AttackMax", 2,
                "Combo.HurtNumber", 1, "Combo.HurtDamage", "50%", "Combo.BlackWorld", List.of("arena"));
            Player alex = test.player("Alex");
            assertEquals(4, test.hit(alex, TestServer.mob(), 8).getDamage(), 1e-9);
            assertEquals(2, test.hit(alex, TestServer.mob(), 8).getDamage(), 1e-9);
            assertEquals(2, test.hit(alex, TestServer.mob(), 8).getDamage(), 1e-9);
            assertEquals(6, test.hit(TestServer.mob(), test.player("Bob"), 4).getDamage(), 1e-9);
            assertEquals(8, test.hit(TestServer.mob(), test.player("Bob"), 4).getDamage(), 1e-9);
            // AttackClear is 10 seconds, 200 ticks.
            for (int i = 0; i < 200; i++) {
                test.server.tick();
            }
            // After the 200 ticks Alex holds one stack, one fewer than the two reached above.
            assertEquals(1, DamageListener.ATTACK_STACKS.get("Alex"));
            Player carl = test.player("Carl");
            carl.setWorld(new World("arena"));
            // arena is in BlackWorld, so Carl's hit keeps its 8 and no stack entry is made for
            // him.
            assertEquals(8, test.hit(carl, TestServer.mob(), 8).getDamage(), 1e-9);
            assertNull(DamageListener.ATTACK_STACKS.get("Carl"));
        }
    }

    @Test
    void criticalsAtFullAndZeroChance() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            assertEquals(10, test.hit(test.player("Alex"), TestServer.mob(), 10).getDamage(), 1e-9);
            test.reload("CriticalStrikes.PlayerProbability", "100%", "CriticalStrikes.PlayerDamage", "200%",
                "CriticalStrikes.EntityProbability", "100%", "CriticalStrikes.EntityDamage", "300%");
            test.output();
            // At 100% chance every hit is critical: 10 at 200% gives the player 20, 2 at 300%
            // gives the mob 6, and both sides are told.
            assertEquals(20, test.hit(test.player("Alex"), TestServer.mob(), 10).getDamage(), 1e-9);
            assertEquals(6, test.hit(TestServer.mob(), test.player("Bob"), 2).getDamage(), 1e-9);
            assertEquals("[Alex] §6Critical hit! §f20.00 §6damage\n"
                + "[Bob] §cYou took a critical hit of §f6.00 §cdamage!\n", test.output());
        }
    }

    @Test
    void theShooterOfAProjectileIsTheAttacker() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            test.reload("TotalDamage.PlayerAttack", "50%");
            LivingEntity mob = TestServer.mob();
            // A player's projectile goes through the attack rule, 10 at 50% giving 5; a mob's
            // projectile keeps 10.
            assertEquals(5, test.call(new EntityDamageByEntityEvent(
                new Projectile(test.player("Alex")), mob, DamageCause.PROJECTILE, 10)).getDamage(), 1e-9);
            assertEquals(10, test.call(new EntityDamageByEntityEvent(
                new Projectile(TestServer.mob()), mob, DamageCause.PROJECTILE, 10)).getDamage(), 1e-9);
        }
    }

    @Test
    void environmentalDamage() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            Player alex = test.player("Alex");
            Entity block = new Entity(alex.getWorld());
            test.reload("TotalDamage.PlayerHurt", "200%");
            // With FallingBlock not enabled, a falling block hitting Alex counts as hurt damage:
            // 10 at 200% gives 20.
            assertEquals(20, test.call(new EntityDamageByEntityEvent(block, alex, DamageCause.FALLING_BLOCK, 10)).getDamage(), 1e-9);
            test.reload("EnvironmentalDamage.FallingBlock.Enable", true, "EnvironmentalDamage.FallingBlock.Fixed.Value", 3.0);
            // Once FallingBlock is enabled its fixed 3 is the result, though PlayerHurt is still
            // 200% in the file.
            assertEquals(3, test.call(new EntityDamageByEntityEvent(block, alex, DamageCause.FALLING_BLOCK, 10)).getDamage(), 1e-9);
            // Fall is not enabled in this folder, and this fall event is not rescaled by
            // PlayerHurt, so 5 stays 5.
            assertEquals(5, test.call(new EntityDamageEvent(alex, DamageCause.FALL, 5)).getDamage());
            test.reload("EnvironmentalDamage.Void.Enable", true, "EnvironmentalDamage.Void.MaxHealth.Enable", true,
                "EnvironmentalDamage.Void.MaxHealth.Value", 10, "EnvironmentalDamage.Void.CurrentHealth.Enable", true,
                "EnvironmentalDamage.Void.CurrentHealth.Value", 50);
            // Both health settings feed the void result, so health is fixed at 10 first; 1 damage
            // then comes out as 9.
            alex.setHealth(10);
            assertEquals(9, test.call(new EntityDamageEvent(alex, DamageCause.VOID, 1)).getDamage(), 1e-9);
        }
    }

    @Test
    void enableFalseLeavesHitsAlone() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            // With Enable false neither the 50% attack rule nor the enabled Fall rule changes
            // anything.
            test.reload("Enable", false, "TotalDamage.PlayerAttack", "50%", "EnvironmentalDamage.Fall.Enable", true);
            assertEquals(10, test.hit(test.player("Alex"), TestServer.mob(), 10).getDamage());
            assertEquals(7, EnvironmentalDamageUtil.calculateDamage(test.player("Alex"), "Fall", 7));
        }
    }

    @Test
    void languageFiles() throws Exception {
        Path english = plugins.resolve("BalanceRepair/lang/en_us.yml");
        try (TestServer test = new TestServer(plugins)) {
            // The rewritten English file keeps only reload-success, yet the unknown-subcommand
            // reply below keeps its full text, so keys absent from the file still resolve.
            Files.writeString(english, "command:\n  reload-success: '&bDone'\n");
            // No fr_fr file exists, so loading falls back to the default language and the
            // confirmation uses the edited &bDone, shown as §b.
            test.reload("Language", "fr_fr");
            String output = test.output();
            assertTrue(output.contains("Failed to load language file 'fr_fr', using default"), output);
            assertTrue(output.endsWith("[console] §bDone\n"), output);
            test.run("br nothing");
            assertEquals("[console] §cUnknown subcommand. Use /br for help.\n", test.output());
            // getMessage fills the "error" placeholder with the value that follows it.
            assertEquals("§cReload failed: boom",
                test.plugin.getLanguageManager().getMessage("command.reload-failed", "error", "boom"));
            // The second server reuses this plugins folder, so this version edit is what its start
            // reads.
            test.set("ConfigVersion", "2.0");
        }
        try (TestServer test = new TestServer(plugins)) {
            // The version change makes the start overwrite config and language files, so the
            // edited reload-success and the fr_fr Language are both gone.
            assertTrue(test.output().contains("Major version changed (2.0 → 1.0.0), overwriting config files"));
            assertTrue(Files.readString(english).contains("reload-success: '&aBalanceRepair reloaded.'"));
            assertTrue(Files.readString(test.dataFolder.resolve("config.yml")).contains("Language: en_us"));
        }
    }
}
