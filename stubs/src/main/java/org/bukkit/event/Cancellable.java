/*
 * Stand-in for a Bukkit event that can be cancelled (org.bukkit.event.Cancellable).
 */
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
