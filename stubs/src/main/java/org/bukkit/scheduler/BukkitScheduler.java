/*
 * Stand-in for Bukkit's scheduler (org.bukkit.scheduler.BukkitScheduler); the stand-in Server
 * runs its tasks on the main thread, one tick at a time.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
