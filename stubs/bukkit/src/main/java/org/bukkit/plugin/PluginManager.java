// Stand-in for the Bukkit API (no registry serves it): only the members HostnameX calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);
}
