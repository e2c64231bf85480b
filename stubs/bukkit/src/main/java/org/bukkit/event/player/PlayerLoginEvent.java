// Stand-in for the Bukkit API (no registry serves it): only the members HostnameX calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {
	public enum Result {
		ALLOWED, KICK_OTHER
	}

	private final Player player;
	private final String hostname;
	private Result result = Result.ALLOWED;
	private String kickMessage = "";

	/** hostname is the address the client typed, with its port. */
	public PlayerLoginEvent(Player player, String hostname) {
		this.player = player;
		this.hostname = hostname;
	}

	public Player getPlayer() {
		return player;
	}

	public String getHostname() {
		return hostname;
	}

	public Result getResult() {
		return result;
	}

	public String getKickMessage() {
		return kickMessage;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.kickMessage = message;
	}
}
