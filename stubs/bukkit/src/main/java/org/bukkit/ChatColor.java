// Stand-in for the Bukkit API (no registry serves it): only the members HostnameX calls.
package org.bukkit;

public final class ChatColor {
	/** Drops each '§' with the code character after it. */
	public static String stripColor(String input) {
		return input == null ? null : input.replaceAll("(?s)\u00A7.", "");
	}
}
