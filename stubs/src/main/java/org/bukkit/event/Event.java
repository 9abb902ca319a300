/*
 * Stand-in for a Bukkit event (org.bukkit.event.Event); the PluginManager hands it to listeners.
 */
package org.bukkit.event;

public abstract class Event {
}
