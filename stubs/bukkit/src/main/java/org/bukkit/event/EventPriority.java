// Stand-in for the Bukkit API (no registry serves it): only the members HostnameX calls.
package org.bukkit.event;

public enum EventPriority {
	NORMAL
}
