// Stand-in for the Bukkit API (no registry serves it): only the members HostnameX calls.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	/** Called once by the server at its start. */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
}
