/*
 * Stand-in for Bukkit's listener marker (org.bukkit.event.Listener).
 */
package org.bukkit.event;

public interface Listener {
}
