package com.GarveFen.HostnameX;

import static com.GarveFen.HostnameX.BukkitTest.PREFIX;
import static com.GarveFen.HostnameX.Host.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** HostnameX.jar on the stand-in BungeeCord proxy. */
class BungeeTest {
	@Test
	void firstStartCopiesConfigYmlFromTheJar() throws Exception {
		Host host = Host.start("bungee", Host.freePort());
		host.stop();
		// On the proxy the first start copies the bundled config.yml byte for byte.
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(host.config()));
	}

	@Test
	void loginIsLetInOnlyThroughAListedHostnameAndDebugLogsIt() throws Exception {
		// Debug is on only around C's login, so A and D are let in without a debug line, and B's
		// unlisted hostname is disconnected.
		String out = Host.start("bungee", Host.freePort()).send("login A play.example:25565", "login B other.example:25565",
				"hnx debug", "login C localhost:25565", "hnx debug", "login D localhost:25565").stop();
		has(out, "A joined the proxy", "B was disconnected: §cError: Please connect using §7play.example", PREFIX + "Debug mode enabled.",
				"[HostnameX] &8[DEBUG] C joined via localhost", PREFIX + "Debug mode disabled.");
		assertFalse(out.contains("B joined") || out.contains("[DEBUG] A") || out.contains("[DEBUG] D"), out);
	}

	@Test
	void helpAboutListAndReload() throws Exception {
		Host host = Host.start("bungee", Host.freePort());
		// The listed hostnames here carry no port, as the list replies show; editing the file and
		// reloading must swap localhost for fresh.example.
		Files.writeString(host.config(), Files.readString(host.config()).replace("- localhost", "- fresh.example"));
		String out = host.send("hnx", "hnx about", "hnx list", "hnx reload", "hnx list").stop();
		assertEquals(4, Host.count(out, PREFIX + "/hnx "), out);
		has(out, PREFIX + "§7Version: §b1.0 §7- Developed by", PREFIX + "Hostnames Allowed: §bplay.example, localhost\n",
				PREFIX + "Reloading...\n" + PREFIX + "Successfully reloaded", PREFIX + "Hostnames Allowed: §bplay.example, fresh.example\n");
	}

	@Test
	void listNeedsItsPermission() throws Exception {
		// A player with no perm lines holds no permission; granting hostnamex.list makes the same
		// command answer.
		String out = Host.start("bungee", Host.freePort()).send("as Bob hnx list", "perm Bob hostnamex.list", "as Bob hnx list").stop();
		has(out, "Bob: " + PREFIX + "§cError: Unknown command!", "Bob: " + PREFIX + "Hostnames Allowed: §bplay.example, localhost");
	}

	@Test
	void firstLoginChecksForUpdatesAndTellsHoldersOfReload() throws Exception {
		int port = Host.freePort();
		try (Host server = Host.updateServer(port, "2.0")) {
			Host host = Host.start("bungee", port);
			// No update request is made at start; the first login makes one, Alice holds
			// hnx.reload and is told, and Bob holds nothing and is not.
			assertFalse(server.out.toString().contains("HostnameX?"), "no check before the first login");
			String out = host.send("perm Alice hnx.reload", "login Alice play.example:25565", "login Bob play.example:25565").stop();
			has(out, "[HostnameX] Update found! 2.0 Update @", "Alice: " + PREFIX + "Update found! 2.0");
			assertFalse(out.contains("Bob: "), out);
			assertEquals(1, Host.count(server.out.toString(), "http://updates.example/x/HostnameX?"), server.out.toString());
		}
	}
}
