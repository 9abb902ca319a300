/*
 * One test for each job of the plug-in, run through the stand-in server.
 */
package com.caldato.balancerepair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldato.balancerepair.listener.DamageListener;
import com.caldato.balancerepair.utils.EnvironmentalDamageUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test opens its own TestServer in try-with-resources, so close() disables the plug-in and
 * empties the static maps in Commands and DamageListener even when an assertion fails; otherwise
 * stacks or shown details would carry into the next test.
 */
class JobsTest {

    /**
     * JUnit gives each test a new empty directory as the plugins folder, so no start sees files
     * left by another test.
     */
    @TempDir
    Path plugins;

    @Test
    void startWritesTheFilesAndRegistersCommandAndListeners() throws Exception {
        // The one-argument constructor starts with no BalanceRepair folder, so the three files
        // checked below exist only if enabling wrote them.
        try (TestServer test = new TestServer(plugins)) {
            assertTrue(Files.exists(test.dataFolder.resolve("config.yml")));
            assertTrue(Files.exists(test.dataFolder.resolve("lang/en_us.yml")));
            assertTrue(Files.exists(test.dataFolder.resolve("lang/zh_cn.yml")));
            String output = test.output();
            assertTrue(output.contains("[console] §a[BalanceRepair] Enabled."), output);
            // No "[Missing:" text in the start output means every message printed while enabling
            // found its language key.
            assertFalse(output.contains("[Missing:"), output);
            // The server lowercases labels on registration and on lookup, so this mixed-case name
            // must reach the same command whose usage reads "br reload".
            test.run("BalanceRepair");
            assertTrue(test.output().contains("[console] br reload"));
            // Without noCrits the packaged critical chance stays in force, so PlayerProbability is
            // set to 0% here to keep the 10 to 5 rescale exact.
            test.reload("TotalDamage.PlayerAttack", "50%", "CriticalStrikes.PlayerProbability", "0%",
                "EnvironmentalDamage.Fall.Enable", true);
            assertEquals(5, test.hit(test.player("Alex"), TestServer.mob(), 10).getDamage(), 1e-9);
            // A 5 fall comes out as 2, and environmentalDamageUtilAfterEnable gets 2 from 7 with
            // the same setting, so the enabled Fall rule does not follow the incoming amount.
            assertEquals(2, test.call(new EntityDamageEvent(test.player("Alex"), DamageCause.FALL, 5)).getDamage());
        }
    }

    @Test
    void stopCancelsTheTimersAndSaysSo() throws Exception {
        try (TestServer test = new TestServer(plugins)) {
            test.server.getPluginManager().disablePlugins();
            assertTrue(test.output().contains("[console] §7[BalanceRepair] Disabled."));
            // The stack is put in after disabling; 6000 ticks is 300 seconds at the 20 ticks a
            // second used in RulesTest, so a count still at 2 shows the clear timers were
            // cancelled.
            DamageListener.ATTACK_STACKS.put("Alex", 2);
            for (int i = 0; i < 6000; i++) {
                test.server.tick();
            }
            assertEquals(2, DamageListener.ATTACK_STACKS.get("Alex"));
        }
    }

    @Test
    void usageForPlayerAndConsole() throws Exception {
        try (TestServer test = new TestServer(plugins)) {
            // Drains the start messages so the assertion compares only what the two commands
            // print.
            test.output();
            test.server.dispatchCommand(test.player("Alex"), "br");
            test.run("br");
            // The player's usage lists reload and check though Alex is not op, while the console's
            // lists only reload.
            assertEquals("[Alex] /br reload - reload the configuration and language files\n"
                + "[Alex] /br check - show or hide your damage details\n"
                + "[console] br reload - reload the configuration and language files\n", test.output());
        }
    }

    @Test
    void reloadByOpAndConsoleTakesEffect() throws Exception {
        // noCrits writes the packaged config with both critical chances at 0% before enabling,
        // which also gives set() a config.yml to edit.
        try (TestServer test = new TestServer(plugins, true)) {
            Player alex = test.player("Alex");
            alex.setOp(true);
            // set() only writes the file; the multiplier changes when the op's "br reload" reads
            // it.
            test.set("TotalDamage.PlayerAttack", "50%");
            test.server.dispatchCommand(alex, "br reload");
            assertTrue(test.output().contains("[Alex] §aBalanceRepair reloaded."));
            assertEquals(0.5, test.plugin.getConfigManager().getPlayerAttackMultiplier());
            test.reload("TotalDamage.PlayerAttack", "20%");
            assertTrue(test.output().contains("[console] §aBalanceRepair reloaded."));
            assertEquals(0.2, test.plugin.getConfigManager().getPlayerAttackMultiplier());
        }
    }

    @Test
    void reloadRefusesPlayerWhoIsNotOp() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            test.set("TotalDamage.PlayerAttack", "50%");
            test.output();
            test.server.dispatchCommand(test.player("Alex"), "br reload");
            assertEquals("[Alex] §cYou do not have permission to do that.\n", test.output());
            // Players join as non-op, and the unchanged 1.0 shows the edited 50% was never read.
            assertEquals(1.0, test.plugin.getConfigManager().getPlayerAttackMultiplier());
        }
    }

    @Test
    void checkTogglesDamageDetails() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            Player alex = test.player("Alex");
            test.output();
            test.server.dispatchCommand(alex, "br check");
            test.hit(alex, TestServer.mob(), 10);
            test.server.dispatchCommand(alex, "br check");
            test.hit(alex, TestServer.mob(), 10);
            // Only the hit after the first "br check" prints details, a combo line with 1 hit and
            // 0 stacks and an unchanged 10.00; the hit after the second toggle prints nothing.
            assertEquals("[Alex] §aDamage details shown.\n"
                + "[Alex] §7Attack combo: §f0 §7stacks, §f1 §7hits\n"
                + "[Alex] §7Your attack: §f10.00 §7-> §f10.00\n"
                + "[Alex] §7Damage details hidden.\n", test.output());
        }
    }

    @Test
    void checkRefusesTheConsole() throws Exception {
        try (TestServer test = new TestServer(plugins)) {
            test.output();
            test.run("br check");
            // The console holds every permission, so this refusal comes from check needing a
            // player.
            assertEquals("[console] §cOnly a player can use this command.\n", test.output());
        }
    }

    @Test
    void unknownSubcommand() throws Exception {
        try (TestServer test = new TestServer(plugins)) {
            test.output();
            test.run("br nothing");
            assertEquals("[console] §cUnknown subcommand. Use /br for help.\n", test.output());
        }
    }

    @Test
    void tabCompletesSubcommandsTheSenderMayUse() throws Exception {
        try (TestServer test = new TestServer(plugins)) {
            Player alex = test.player("Alex");
            // Server.tabComplete keeps the empty word after the trailing space, and every allowed
            // subcommand matches it; a non-op player may use only check.
            assertEquals(List.of("check"), test.server.tabComplete(alex, "br "));
            alex.setOp(true);
            assertEquals(List.of("reload", "check"), test.server.tabComplete(alex, "br "));
            // "RE" still completes to reload, so matching ignores case.
            assertEquals(List.of("reload"), test.server.tabComplete(alex, "br RE"));
            assertEquals(List.of("reload"), test.server.tabComplete(test.server.getConsoleSender(), "br "));
        }
    }

    @Test
    void playerAttackIsRescaled() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            test.reload("TotalDamage.PlayerAttack", "50%");
            Player alex = test.player("Alex");
            test.server.dispatchCommand(alex, "br check");
            test.output();
            assertEquals(5, test.hit(alex, TestServer.mob(), 10).getDamage(), 1e-9);
            assertTrue(test.output().endsWith("[Alex] §7Your attack: §f10.00 §7-> §f5.00\n"));
        }
    }

    @Test
    void playerHurtIsRescaled() throws Exception {
        try (TestServer test = new TestServer(plugins, true)) {
            test.reload("TotalDamage.PlayerHurt", "200%");
            Player alex = test.player("Alex");
            test.server.dispatchCommand(alex, "br check");
            test.output();
            // A mob hitting a player goes through PlayerHurt: 4 at 200% becomes 8.
            assertEquals(8, test.hit(TestServer.mob(), alex, 4).getDamage(), 1e-9);
            assertTrue(test.output().endsWith("[Alex] §7Damage taken: §f4.00 §7-> §f8.00\n"));
        }
    }

    @Test
    void environmentalDamageIsReplaced() throws Exception {
        try (TestServer test = new TestServer(plugins)) {
            test.reload("EnvironmentalDamage.Lava.Enable", true, "EnvironmentalDamage.Lava.Fixed.Value", 3.5);
            Player alex = test.player("Alex");
            test.server.dispatchCommand(alex, "br check");
            test.output();
            // The fixed 3.5 replaces the 8 outright, and the detail line shows both amounts.
            assertEquals(3.5, test.call(new EntityDamageEvent(alex, DamageCause.LAVA, 8)).getDamage());
            assertEquals("[Alex] §7Lava: §f8.00 §7-> §f3.50\n", test.output());
        }
    }

    @Test
    void languageComesFromTheLanguageSetting() throws Exception {
        try (TestServer test = new TestServer(plugins)) {
            test.reload("Language", "zh_cn");
            // The confirmation is already in Chinese, so the new language is loaded before it is
            // sent.
            assertTrue(test.output().contains("[console] §aBalanceRepair 已重新加载。"));
            assertEquals("zh_cn", test.plugin.getLanguageManager().getCurrentLanguage());
        }
    }

    @Test
    void environmentalDamageUtilAfterEnable() throws Exception {
        try (TestServer test = new TestServer(plugins)) {
            test.reload("EnvironmentalDamage.Fall.Enable", true);
            Player alex = test.player("Alex");
            // Only Fall is enabled: it gives 2 from 7 while Lava passes 7 through, and
            // shouldProcessDamage follows the same Enable flags.
            assertEquals(2.0, EnvironmentalDamageUtil.calculateDamage(alex, "Fall", 7));
            assertEquals(7.0, EnvironmentalDamageUtil.calculateDamage(alex, "Lava", 7));
            assertTrue(EnvironmentalDamageUtil.shouldProcessDamage("Fall"));
            assertFalse(EnvironmentalDamageUtil.shouldProcessDamage("Lava"));
            assertEquals("World border", EnvironmentalDamageUtil.getDamageTypeName("WorldBorder"));
            assertEquals("1.50", EnvironmentalDamageUtil.formatDamage(1.5));
        }
    }
}
