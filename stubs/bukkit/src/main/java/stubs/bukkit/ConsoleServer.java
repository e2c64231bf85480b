// Stand-in for a Bukkit server (no registry serves one): it loads plugins/*.jar by their plugin.yml,
// runs sync tasks on one main thread and async ones on threads of their own, and reads console lines,
// doing the server's part for HostnameX and no more.
package stubs.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager, BukkitScheduler {
	static final String USAGE = "Console lines: hnx ARGS..., op NAME, login NAME HOST:PORT, as NAME hnx ARGS..., stop";

	/** A scheduled task; a period below zero marks a delayed task that runs once. */
	static class Task {
		final Runnable run;
		final long period;
		long due;

		Task(Runnable run, long due, long period) {
			this.run = run;
			this.due = due;
			this.period = period;
		}
	}

	/** An online player; operators hold every permission, other players none. */
	class OnlinePlayer implements Player {
		final String name;

		OnlinePlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			System.out.println(name + ": " + message);
		}

		/**
		 * Bukkit players get permissions from attachments and each permission's default; here a
		 * player holds every permission as an operator and none otherwise.
		 */
		public boolean hasPermission(String permission) {
			return isOp();
		}

		public boolean isOp() {
			return ops.contains(name);
		}
	}

	final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public boolean isOp() {
			return true;
		}
	};
	final List<Listener> listeners = new ArrayList<>();
	final List<Task> tasks = new ArrayList<>();
	final List<Thread> asyncOnce = new ArrayList<>();
	final Map<String, JavaPlugin> commands = new HashMap<>();
	final Map<String, Player> online = new LinkedHashMap<>();
	final Set<String> ops = new HashSet<>();
	long tick;

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer();
		Bukkit.setServer(server);
		server.loadPlugins(new File("plugins"));
		System.out.println(USAGE);
		server.run();
	}

	@SuppressWarnings("unchecked")
	void loadPlugins(File folder) throws Exception {
		for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			Map<String, Object> yml;
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				yml = new Yaml().load(in);
			}
			String name = (String) yml.get("name");
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(folder, name));
			((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet().forEach(command -> commands.put(command, plugin));
			System.out.println("Enabling " + name + " v" + plugin.getDescription().getVersion());
			plugin.onEnable();
		}
	}

	/** The main thread: each tick runs the due tasks, then the console lines that came in. */
	void run() throws InterruptedException {
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		boolean stopping = false;
		for (;; tick++) {
			for (Task task : new ArrayList<>(tasks)) {
				if (task.due <= tick) {
					if (task.period < 0) {
						tasks.remove(task);
					} else {
						task.due = tick + task.period;
					}
					guard(task.run::run);
				}
			}
			for (String line; !stopping && (line = lines.poll()) != null;) {
				String[] words = line.trim().split(" +");
				stopping |= words[0].equals("stop");
				guard(() -> console(words));
			}
			if (stopping && tasks.stream().allMatch(task -> task.period >= 0)) {
				for (Thread thread : asyncOnce) {
					thread.join(5000);
				}
				return;
			}
			Thread.sleep(50);
		}
	}

	void console(String[] words) {
		try {
			switch (words[0]) {
			case "stop" -> System.out.println("Stopping the server");
			case "op" -> ops.add(words[1]);
			case "login" -> login(words[1], words[2]);
			case "as" -> {
				Player player = online.get(words[1]);
				if (player == null) {
					System.out.println(words[1] + " is not online");
				} else {
					command(player, Arrays.copyOfRange(words, 2, words.length));
				}
			}
			default -> command(console, words);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println(USAGE);
		}
	}

	void command(CommandSender sender, String[] words) {
		JavaPlugin plugin = commands.get(words[0]);
		if (plugin == null) {
			System.out.println("Unknown command. " + USAGE);
		} else {
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	void login(String name, String hostname) {
		Player player = new OnlinePlayer(name);
		PlayerLoginEvent login = new PlayerLoginEvent(player, hostname);
		callEvent(login);
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			System.out.println(name + " was kicked: " + login.getKickMessage());
			return;
		}
		online.put(name, player);
		System.out.println(name + " joined the game");
		callEvent(new PlayerJoinEvent(player));
	}

	/** Hands the event to each @EventHandler method whose parameter takes it. */
	void callEvent(Object event) {
		// Handlers run in listener order with their priority ignored, where Bukkit orders them by
		// EventPriority.
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					guard(() -> method.invoke(listener, event));
				}
			}
		}
	}

	interface Action {
		void run() throws Exception;
	}

	/** Reports what a plugin throws, as a server does, and goes on. */
	static void guard(Action action) {
		try {
			action.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return online.values();
	}

	/**
	 * The plugin argument is ignored; listeners are kept in registration order with no tie to
	 * their plugin.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	/**
	 * Gives the number of tasks held as the id, not a unique task id as Bukkit does, so ids can
	 * repeat once delayed tasks have run.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, tick + delay, period));
		return tasks.size();
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, -1);
	}

	/** A period below zero runs the task once; stop waits up to five seconds for such a task to end. */
	public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		Thread thread = new Thread(() -> guard(() -> {
			for (Thread.sleep(delay * 50);; Thread.sleep(period * 50)) {
				guard(task::run);
				if (period < 0) {
					return;
				}
			}
		}));
		thread.setDaemon(true);
		thread.start();
		if (period < 0) {
			asyncOnce.add(thread);
		}
		return (int) thread.getId();
	}

	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task) {
		return scheduleAsyncRepeatingTask(plugin, task, 0, -1);
	}
}
