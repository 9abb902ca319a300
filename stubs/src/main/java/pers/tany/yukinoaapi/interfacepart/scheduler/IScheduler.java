/*
 * Small working replacement for YukinoaAPI's scheduler, written from the plug-in's calls: timers
 * that run on the server's main thread through the Bukkit scheduler.
 */
package pers.tany.yukinoaapi.interfacepart.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public interface IScheduler {

    /** Runs the action after delayTicks, then every periodTicks, until its task is cancelled. */
    static Task runGlobalTimer(Plugin plugin, Consumer<Task> action, long delayTicks, long periodTicks) {
        Task task = new Task();
        task.handle = Bukkit.getScheduler().runTaskTimer(plugin, () -> action.accept(task), delayTicks, periodTicks);
        return task;
    }

    final class Task {
        private BukkitTask handle;

        public void cancel() {
            handle.cancel();
        }
    }
}
