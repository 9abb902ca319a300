/*
 * Test helper: starts the plug-in in the stand-in server as the console server does, from its
 * plugin.yml and resources, in a fresh plugins folder with bStats turned off. Critical hits are
 * set to 0% unless a test changes them, so that damage is exact.
 */
package com.caldato.balancerepair;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.caldato.balancerepair.command.Commands;
import com.caldato.balancerepair.listener.DamageListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.yaml.snakeyaml.Yaml;

class TestServer implements AutoCloseable {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final Server server;
    final Path dataFolder;
    final BalanceRepair plugin;

    /** Starts in an empty folder, as a first start does. */
    TestServer(Path plugins) throws Exception {
        this(plugins, false);
    }

    /** With noCrits, writes the jar's config.yml with both critical chances at 0% first. */
    TestServer(Path plugins, boolean noCrits) throws Exception {
        Files.createDirectories(plugins.resolve("bStats"));
        Files.writeString(plugins.resolve("bStats/config.yml"), "enabled: false\n");
        dataFolder = plugins.resolve("BalanceRepair");
        if (noCrits) {
            Files.createDirectories(dataFolder);
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, dataFolder.resolve("config.yml"));
            }
            set("CriticalStrikes.PlayerProbability", "0%");
            set("CriticalStrikes.EntityProbability", "0%");
        }
        server = new Server(plugins.toFile(), new PrintStream(output, true, UTF_8));
        Bukkit.setServer(server);
        plugin = (BalanceRepair) server.getPluginManager().loadPlugin(getClass().getClassLoader());
        server.getPluginManager().enablePlugin(plugin);
    }

    /** Sets a dotted path in the data folder's config.yml; a reload or restart reads it. */
    @SuppressWarnings("unchecked")
    void set(String path, Object value) throws Exception {
        Path file = dataFolder.resolve("config.yml");
        Yaml yaml = new Yaml();
        Map<String, Object> root = yaml.load(Files.readString(file));
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.get(keys[i]);
        }
        section.put(keys[keys.length - 1], value);
        Files.writeString(file, yaml.dump(root));
    }

    /** Sets path and value pairs, then runs br reload from the console. */
    void reload(Object... pathsAndValues) throws Exception {
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        run("br reload");
    }

    /** A console command line. */
    void run(String commandLine) {
        server.dispatchCommand(server.getConsoleSender(), commandLine);
    }

    Player player(String name) {
        return server.getPlayer(name);
    }

    static LivingEntity mob() {
        return new LivingEntity(new World("world"));
    }

    /** Calls a melee hit through the plug-in manager and returns it. */
    EntityDamageByEntityEvent hit(Entity attacker, Entity victim, double damage) {
        return call(new EntityDamageByEntityEvent(attacker, victim, DamageCause.ENTITY_ATTACK, damage));
    }

    <T extends EntityDamageEvent> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** What the server printed since the last call. */
    String output() {
        String text = output.toString(UTF_8);
        output.reset();
        return text;
    }

    @Override
    public void close() {
        server.getPluginManager().disablePlugins();
        Commands.DEBUG_PLAYERS.clear();
        DamageListener.ATTACK_NUMBER.clear();
        DamageListener.HURT_NUMBER.clear();
        DamageListener.ATTACK_STACKS.clear();
        DamageListener.HURT_STACKS.clear();
    }
}
