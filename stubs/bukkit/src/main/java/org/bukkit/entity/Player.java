// Stand-in for the Bukkit API (no registry serves it): only the members HostnameX calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();
}
