/*
 * The start: a short console server standing in for a Minecraft server. Run with java -jar inside
 * a folder, it loads every jar in ./plugins from its plugin.yml, enables the plug-ins, then ticks
 * 20 times a second on one main thread and runs each line of standard input on that thread:
 *
 *   as <player> <command line>        the player runs the command
 *   op <player>                       makes the player op
 *   tab <player|console> <line>       prints the completions for the last word
 *   hit <attacker> <victim> <damage>  ENTITY_ATTACK damage; each side is a player or "mob"
 *   shoot <shooter> <victim> <damage> PROJECTILE damage from an arrow the shooter shot
 *   env <player> <CAUSE> <damage>     environmental damage with that cause
 *   health <player> <health> [max]    sets the player's health
 *   world <player> <name>             moves the player to that world
 *   stop                              disables the plug-ins and exits, as does the end of input
 *   anything else                     a command from the console, e.g. br reload
 *
 * A player joins when first named, with 20 of 20 health in world "world", not op.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConsoleServer {

    /** Causes that reach a server as damage by a non-player entity. */
    private static final Set<DamageCause> ENTITY_CAUSES = EnumSet.of(
        DamageCause.FALLING_BLOCK, DamageCause.LIGHTNING, DamageCause.SONIC_BOOM, DamageCause.DRAGON_BREATH);
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private final Server server;

    private ConsoleServer(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws InterruptedException {
        File pluginsFolder = new File("plugins");
        Server server = new Server(pluginsFolder, System.out);
        Bukkit.setServer(server);
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    JavaPlugin plugin = server.getPluginManager().loadPlugin(
                        new URLClassLoader(new URL[] {jar.toURI().toURL()}, ConsoleServer.class.getClassLoader()));
                    System.out.println("[server] loaded " + plugin.getDescription().getName() + " " + plugin.getDescription().getVersion());
                } catch (Exception | LinkageError e) {
                    System.out.println("[server] cannot load " + jar.getName() + ": " + e);
                }
            }
        }
        for (JavaPlugin plugin : server.getPluginManager().getPlugins()) {
            server.getPluginManager().enablePlugin(plugin);
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // The end of input stops the server like "stop".
            }
            lines.add("stop");
        }, "console reader");
        reader.setDaemon(true);
        reader.start();

        ConsoleServer console = new ConsoleServer(server);
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick();
                nextTick += TICK_NANOS;
            } else if (!console.run(line)) {
                break;
            }
        }
        server.getPluginManager().disablePlugins();
        System.exit(0);
    }

    /** Runs one console line; false for stop. */
    private boolean run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "as" -> server.dispatchCommand(server.getPlayer(words[1]), line.trim().split(" +", 3)[2]);
                case "op" -> server.getPlayer(words[1]).setOp(true);
                case "tab" -> {
                    CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : server.getPlayer(words[1]);
                    System.out.println("[server] " + server.tabComplete(sender, line.stripLeading().split(" +", 3)[2]));
                }
                case "hit" -> damage(new EntityDamageByEntityEvent(
                    entity(words[1]), entity(words[2]), DamageCause.ENTITY_ATTACK, Double.parseDouble(words[3])));
                case "shoot" -> damage(new EntityDamageByEntityEvent(
                    new Projectile((LivingEntity) entity(words[1])), entity(words[2]), DamageCause.PROJECTILE, Double.parseDouble(words[3])));
                case "env" -> {
                    Player player = server.getPlayer(words[1]);
                    DamageCause cause = DamageCause.valueOf(words[2].toUpperCase());
                    double damage = Double.parseDouble(words[3]);
                    damage(ENTITY_CAUSES.contains(cause)
                        ? new EntityDamageByEntityEvent(new Entity(player.getWorld()), player, cause, damage)
                        : new EntityDamageEvent(player, cause, damage));
                }
                case "health" -> {
                    Player player = server.getPlayer(words[1]);
                    if (words.length > 3) {
                        player.setMaxHealth(Double.parseDouble(words[3]));
                    }
                    player.setHealth(Double.parseDouble(words[2]));
                }
                case "world" -> server.getPlayer(words[1]).setWorld(new World(words[2]));
                default -> server.dispatchCommand(server.getConsoleSender(), line);
            }
        } catch (RuntimeException e) {
            System.out.println("[server] cannot run '" + line + "': " + e);
        }
        return true;
    }

    /** A player by name, or a new mob in world "world" for "mob". */
    private Entity entity(String name) {
        return name.equals("mob") ? new LivingEntity(new World("world")) : server.getPlayer(name);
    }

    /** Calls the event, then applies the damage that stands and prints the victim's health. */
    private void damage(EntityDamageEvent event) {
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            System.out.println("[server] the damage event was cancelled");
            return;
        }
        LivingEntity victim = (LivingEntity) event.getEntity();
        victim.setHealth(Math.max(0, victim.getHealth() - event.getDamage()));
        System.out.printf("[server] %s takes %.2f damage, health %.2f/%.2f%n",
            victim instanceof Player ? ((Player) victim).getName() : "mob",
            event.getDamage(), victim.getHealth(), victim.getMaxHealth());
    }
}
