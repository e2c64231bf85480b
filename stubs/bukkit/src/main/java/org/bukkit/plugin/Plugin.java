// Stand-in for the Bukkit API (no registry serves it): only the members HostnameX calls.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	File getDataFolder();

	PluginDescriptionFile getDescription();
}
