// Stand-in for a BungeeCord proxy (no registry serves one): the real API's PluginManager loads
// plugins/*.jar by their bungee.yml, and console lines stand in for connections and players.
package stubs.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class ConsoleProxy extends ProxyServer {
	static final String USAGE = "Console lines: hnx ARGS..., perm NAME NODE, login NAME HOST:PORT, as NAME hnx ARGS..., stop";

	final Logger logger = Logger.getLogger("Proxy");
	final PluginManager pluginManager = new PluginManager(this);
	final Map<String, Set<String>> permissions = new HashMap<>();
	final CommandSender console = sender(CommandSender.class, "CONSOLE", null);

	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		ConsoleProxy proxy = new ConsoleProxy();
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		System.out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			proxy.console(line.trim());
		}
		System.out.println("Stopping the proxy");
	}

	void console(String line) {
		String[] words = line.split(" +");
		try {
			switch (words[0]) {
			case "perm" -> permissions.computeIfAbsent(words[1], name -> new HashSet<>()).add(words[2]);
			case "login" -> login(words[1], words[2]);
			case "as" -> dispatch(player(words[1]), line.split(" +", 3)[2]);
			default -> dispatch(console, line);
			}
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			System.out.println(USAGE);
		}
	}

	void dispatch(CommandSender sender, String command) {
		if (!pluginManager.dispatchCommand(sender, command)) {
			System.out.println("Unknown command. " + USAGE);
		}
	}

	/** PreLoginEvent, then PostLoginEvent unless the plugin disconnected the connection. */
	void login(String name, String address) {
		int colon = address.lastIndexOf(':');
		InetSocketAddress virtualHost = InetSocketAddress.createUnresolved(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		boolean[] disconnected = { false };
		PendingConnection connection = fake(PendingConnection.class, (self, method, args) -> switch (method.getName()) {
			case "getName" -> name;
			case "getVirtualHost" -> virtualHost;
			case "disconnect" -> print(name + " was disconnected: " + args[0], disconnected[0] = true);
			default -> null;
		});
		pluginManager.callEvent(new PreLoginEvent(connection, (event, error) -> {
		}));
		if (!disconnected[0]) {
			print(name + " joined the proxy", null);
			pluginManager.callEvent(new PostLoginEvent(player(name), null, (event, error) -> {
			}));
		}
	}

	ProxiedPlayer player(String name) {
		// BungeeCord also grants permissions from its configured groups; this player holds only
		// the nodes given by perm lines.
		return sender(ProxiedPlayer.class, name, permissions.computeIfAbsent(name, key -> new HashSet<>()));
	}

	/** The console (no permission set: it holds every permission) or a player holding the set's. */
	static <T extends CommandSender> T sender(Class<T> type, String name, Set<String> permissions) {
		return fake(type, (self, method, args) -> switch (method.getName()) {
			case "getName" -> name;
			case "hasPermission" -> permissions == null || permissions.contains(args[0]);
			case "sendMessage" -> print(permissions == null ? args[0] : name + ": " + args[0], null);
			default -> null;
		});
	}

	static <T> T fake(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	static Object print(Object line, Object result) {
		System.out.println(line);
		return result;
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public Logger getLogger() { return logger; }
	public File getPluginsFolder() { return new File("plugins"); }
	public String getName() { return "Stand-in proxy"; }
	public String getVersion() { return "1.21-R0.4"; }
	public CommandSender getConsole() { return console; }
	public Collection<String> getDisabledCommands() { return Set.of(); }
	/**
	 * Every ProxyConfig call answers false here, whatever the proxy would have configured.
	 */
	public ProxyConfig getConfig() { return fake(ProxyConfig.class, (self, method, args) -> false); }

	// The rest of the proxy is not stood in for.
	public String getTranslation(String name, Object... args) { return name; }
	/**
	 * getPlayers and getPlayer never see logged-in players here, unlike BungeeCord, which returns
	 * those connected.
	 */
	public Collection<ProxiedPlayer> getPlayers() { return Set.of(); }
	public ProxiedPlayer getPlayer(String name) { return null; }
	public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	public Map<String, ServerInfo> getServers() { return Map.of(); }
	public ServerInfo getServerInfo(String name) { return null; }
	public ConfigurationAdapter getConfigurationAdapter() { return null; }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	public ReconnectHandler getReconnectHandler() { return null; }
	public void setReconnectHandler(ReconnectHandler handler) { }
	public void stop() { }
	public void stop(String reason) { }
	public void registerChannel(String channel) { }
	public void unregisterChannel(String channel) { }
	public Collection<String> getChannels() { return Set.of(); }
	public String getGameVersion() { return null; }
	public int getProtocolVersion() { return 0; }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	/**
	 * getScheduler returns null here, where BungeeCord returns its task scheduler.
	 */
	public TaskScheduler getScheduler() { return null; }
	public int getOnlineCount() { return 0; }
	public void broadcast(String message) { }
	public void broadcast(BaseComponent... message) { }
	public void broadcast(BaseComponent message) { }
	public Collection<ProxiedPlayer> matchPlayer(String name) { return Set.of(); }
	public Title createTitle() { return null; }
	public Unsafe unsafe() { return null; }
}
