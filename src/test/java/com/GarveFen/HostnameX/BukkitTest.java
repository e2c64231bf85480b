package com.GarveFen.HostnameX;

import static com.GarveFen.HostnameX.Host.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/** HostnameX.jar on the stand-in Bukkit server. */
class BukkitTest {
	static final String PREFIX = "§8[§bHostnameX§8] §7";
	static final String KICK = " was kicked: §cError: Please connect using §7play.example";

	/**
	 * Callers read the file only after stop, or after awaiting a reply that follows the commands
	 * that change it.
	 */
	static Map<String, Object> config(Host host) throws Exception {
		return new Yaml().load(Files.readString(host.config()));
	}

	@Test
	void firstStartWritesEveryDefaultAndKeepsValuesAlreadyInTheFile() throws Exception {
		Host fresh = Host.start("bukkit", Host.freePort());
		fresh.stop();
		Map<String, Object> defaults = config(fresh);
		assertEquals(23, defaults.size(), defaults.toString());
		assertEquals(List.of("play.example:25565", "localhost:25565"), defaults.get("Hostnames"));
		assertEquals(true, defaults.get("forge"));

		Path dir = Host.folder();
		Files.createDirectories(dir.resolve("plugins/HostnameX"));
		// Only two keys are preset here; the plugin must add the others without overwriting these,
		// so the count is 23 again and replies carry the new prefix.
		Files.writeString(dir.resolve("plugins/HostnameX/config.yml"), "message-prefix: '[Mine] '\nforge: false\n");
		Host kept = Host.start("bukkit", Host.freePort(), dir);
		has(kept.send("hnx about").stop(), "[Mine] §7Version: §b1.0");
		assertEquals(List.of("[Mine] ", false, 23), List.of(config(kept).get("message-prefix"), config(kept).get("forge"), config(kept).size()));
	}

	@Test
	void loginIsLetInOnlyThroughAListedHostname() throws Exception {
		// A and E match a listed hostname exactly, so they get in whatever forge is; B and D use
		// the same unlisted hostname and differ only in the forge state.
		String out = Host.start("bukkit", Host.freePort()).send("login A localhost:25565", "login B mc.play.example:25565",
				"login C other.example:25565", "hnx forge", "login D mc.play.example:25565", "login E play.example:25565").stop();
		// With forge on a hostname that holds a listed one is let in; with it off the whole hostname must match.
		has(out, "A joined the game", "B joined the game", "C" + KICK, "D" + KICK, "E joined the game");
	}

	@Test
	void debugLineGoesToTheConsoleAndToOnlineOperators() throws Exception {
		String out = Host.start("bukkit", Host.freePort()).send("op Alice", "login Alice localhost:25565",
				"login Bob localhost:25565", "hnx debug", "login Carol other.example:25565").stop();
		String debug = "&8[DEBUG] Carol joined via other.example:25565. [Carol -> other.example:25565]";
		// Alice is an online operator and Bob an online non-operator, so only Alice gets the debug
		// line, with the message prefix in place of the console's "[HostnameX] ".
		has(out, "\n[HostnameX] " + debug, "Alice: " + PREFIX + debug);
		assertFalse(out.contains("Bob: ") || out.contains("[DEBUG] Bob"), out);
	}

	@Test
	void helpAboutAddRemoveAndList() throws Exception {
		String out = Host.start("bukkit", Host.freePort()).send("hnx", "hnx about", "hnx add new.example", "hnx add new.example",
				"hnx add", "hnx list", "login A new.example", "hnx remove new.example", "hnx remove new.example", "hnx remove",
				"login B new.example").stop();
		// The eight counted replies start with "/hnx "; the usage replies start with "Usage: " and
		// are not among them.
		assertEquals(8, Host.count(out, PREFIX + "/hnx "), out);
		has(out, PREFIX + "§7Version: §b1.0 §7- Developed by", PREFIX + "Added §bnew.example §7to the accepted hostnames.",
				PREFIX + "§cError: new.example already added!", PREFIX + "Usage: /hnx add <string>",
				PREFIX + "Hostnames Allowed: §bplay.example:25565, localhost:25565, new.example\n", "A joined the game",
				PREFIX + "Removed §bnew.example §7from the accepted hostnames.", PREFIX + "§cError: new.example was not found!",
				PREFIX + "Usage: /hnx remove <string>", "B" + KICK);
	}

	@Test
	void reloadPicksUpAnEditOfConfigYml() throws Exception {
		Host host = Host.start("bukkit", Host.freePort());
		// The reply proves that reload reads the file again, since the changed text can only come
		// from it.
		Files.writeString(host.config(), Files.readString(host.config()).replace("Successfully reloaded", "Freshly read"));
		has(host.send("hnx reload").stop(), PREFIX + "Reloading...\n" + PREFIX + "Freshly read §bconfig.yml§7.");
	}

	@Test
	void debugForgeAndToggleFlipTheirKeyAndAnswer() throws Exception {
		Host host = Host.start("bukkit", Host.freePort());
		// Awaiting A's join makes sure the three commands ran first; with enabled off, A gets in
		// through an unlisted hostname.
		host.send("hnx debug", "hnx forge", "hnx toggle", "login A other.example:25565").await("A joined the game");
		assertEquals(List.of(true, false, false), List.of(config(host).get("debug"), config(host).get("forge"), config(host).get("enabled")));
		String out = host.send("hnx toggle", "login B other.example:25565").stop();
		has(out, PREFIX + "Debug mode enabled.\n" + PREFIX + "Forge disabled.\n" + PREFIX + "Disabled.\n", PREFIX + "Enabled.\n", "B" + KICK);
		assertEquals(true, config(host).get("enabled"));
	}

	@Test
	void playersWhoAreNotOperatorsGetUnknown() throws Exception {
		String out = Host.start("bukkit", Host.freePort()).send("login Bob localhost:25565", "as Bob hnx add x",
				"as Bob hnx list", "op Bob", "as Bob hnx list").stop();
		assertEquals(2, Host.count(out, "Bob: " + PREFIX + "§cError: Unknown command!"), out);
		has(out, "Bob: " + PREFIX + "Hostnames Allowed: ");
	}

	@Test
	void newerVersionIsAnnouncedAndOperatorsAreToldWhenTheyJoin() throws Exception {
		int port = Host.freePort();
		try (Host server = Host.updateServer(port, "2.0")) {
			// The start-up check logs 2.0; on joining, the operator Alice is told and Bob is not.
			String out = Host.start("bukkit", port).await("[HostnameX] Update found! 2.0 Update @")
					.send("op Alice", "login Alice localhost:25565", "login Bob play.example:25565").stop();
			has(out, "Alice: " + PREFIX + "Update found! 2.0");
			assertFalse(out.contains("Bob: "), out);
			// Only the first accepted login's hostname is reported.
			has(server.out.toString(), "http://mcos.co/x/update?IP=localhost%3A25565&");
			// One IP= in the update server's output means Bob's later login sent no second report.
			assertEquals(1, Host.count(server.out.toString(), "IP="), server.out.toString());
		}
	}

	@Test
	void sameVersionOrNoServerTellsNobody() throws Exception {
		int port = Host.freePort();
		try (Host server = Host.updateServer(port, "1.0")) {
			String out = Host.start("bukkit", port).await("[HostnameX] No updates avalible!").send("op Alice", "login Alice localhost:25565").stop();
			assertFalse(out.contains("Alice: "), out);
		}
		// With that server's process closed nothing listens on the port, so the check fails and
		// again nobody is told.
		String out = Host.start("bukkit", port).await("[HostnameX] Error: Update checking unsuccessful.").send("op Alice", "login Alice localhost:25565").stop();
		assertFalse(out.contains("Alice: "), out);
		// A server that takes the request and never answers holds up neither commands nor logins.
		try (ServerSocket silent = new ServerSocket(0); Host host = Host.start("bukkit", silent.getLocalPort())) {
			host.send("login Alice localhost:25565", "hnx about").await("Alice joined the game").await("§7Version: ");
		}
	}
}
