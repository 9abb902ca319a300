/*
 * Stand-in for a scheduled Bukkit task (org.bukkit.scheduler.BukkitTask).
 */
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
