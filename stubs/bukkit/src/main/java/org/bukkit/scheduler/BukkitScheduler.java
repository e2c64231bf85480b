// Stand-in for the Bukkit API (no registry serves it): only the members HostnameX calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Delays and periods are in ticks of 50 ms; sync tasks run on the server's main thread, async ones off it. */
public interface BukkitScheduler {
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);

	int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

	int scheduleAsyncDelayedTask(Plugin plugin, Runnable task);
}
