/*
 * Registers itself as event listener, prepares the configuration, caches the chat prefix and
 * starts an hourly update check in the background. Each login is checked against the stored
 * hostnames and refused when none matches while the plugin is enabled. The first admitted login
 * also triggers a one-off report of its hostname to a web service. Operators who join are told
 * when the update check found a differing version, and /hnx is handed to the commands class.
 */
package com.GarveFen.HostnameX;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class main extends JavaPlugin implements Listener {
	static main plugin;
	/**
	 * Written by the background update task and read on joins; it stays null until the first check
	 * finishes, so joins before then show no notice.
	 */
	String newest = null;
	/**
	 * Set when the first report is sent, and cleared again if it fails, so later logins do not
	 * contact the server again while one is under way or after it succeeded.
	 */
	Boolean identified = false;
	
	String prefix;
    public void onEnable(){
		PluginManager pm  = Bukkit.getServer().getPluginManager();
		pm.registerEvents(this, this);
		config.ready(this);
		// Read once here, so a changed message-prefix takes effect only when the plugin is enabled
		// again, not after /hnx reload.
		this.prefix = config.config.getString("message-prefix").replace("&", "§");
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        scheduler.scheduleAsyncRepeatingTask(this, new Runnable()
        {
            public void run()
            {
        		try {
        			System.out.println(ChatColor.stripColor(prefix) + "Checking for updates...");
        			// Runs off the main thread, so a slow response does not hold up the server tick.
        			try (InputStream is = new URL("http://mcos.co/x/update?&id=YOUR_APP_ID&v=" + getDescription().getVersion()).openStream()) {
        				newest = new BufferedReader(new InputStreamReader(is)).readLine();
        			}
        			// The first line of the response is taken as the newest version; an empty body
        			// gives null and is treated like a match.
        			if (newest == null || getDescription().getVersion().equalsIgnoreCase(newest)){
        				System.out.println(ChatColor.stripColor(prefix) + "No updates avalible!");
        			} else {
        				System.out.println(ChatColor.stripColor(prefix) + "Update found! " + newest + " Update @ http://31ecq.mcos.co/");
        			}
				} catch (IOException e) {
					System.out.println(ChatColor.stripColor(prefix) + "Error: Update checking unsuccessful.");
					// On failure the running version is stored, so the join notice stays silent
					// until a later check succeeds.
					newest = getDescription().getVersion();
				}
            }
        }, 0L, 72000L); //Checks every hour.
    }
    
  //Listen to a PlayerLoginEvent with a NORMAL priority
  	@EventHandler(priority=EventPriority.NORMAL)
  	public void onPlayerLogin(PlayerLoginEvent connect){
  		String hostname = connect.getHostname();
  		// Stays true when no stored hostname matches, and the login is then refused unless
  		// HostnameX is disabled with /hnx toggle.
  		boolean unlisted = true;
  		if (config.config.getBoolean("forge")){
  			// In forge mode a hostname matches if it contains a stored entry anywhere, so text
  			// added around "localhost:25565" still matches.
  			for(int i = 0; i < config.config.getStringList("Hostnames").size(); i++){
  				if (hostname.contains(config.config.getStringList("Hostnames").get(i))){
  					unlisted = false;
  				}
  			}
  		} else {
  			if (config.config.getStringList("Hostnames").contains(hostname)){
  				unlisted = false;
  			}
  		}
  		// A refused login still reaches the debug output below.
  		if (unlisted == true && config.config.getBoolean("enabled")){
  			connect.disallow(PlayerLoginEvent.Result.KICK_OTHER, config.config.getString("message-disconnect").replace("&", "§"));
  		} else if (!identified) {
  			identified = true;
  			// Sent off the main thread, so a slow webserver does not hold up logins.
  			Bukkit.getServer().getScheduler().scheduleAsyncDelayedTask(this, new Runnable()
  			{
  				public void run()
  				{
  					try {
  						new URL("http://mcos.co/x/update?IP=" + URLEncoder.encode(hostname, "UTF-8") + "&id=YOUR_APP_ID&v=" + getDescription().getVersion()).openStream().close();
  					} catch (IOException e) {
  						System.out.println(ChatColor.stripColor(prefix) + "Failed to contact webserver.");
  						identified = false;
  					}
  				}
  			});
  			
  		}
  		// The debug line goes to the console and to each online operator.
  		if (config.config.getBoolean("debug")){
  			System.out.println(ChatColor.stripColor(prefix) + config.config.getString("message-debug").replace("%hostname", hostname).replace("%username", connect.getPlayer().getName()));
  			for(Player player : Bukkit.getServer().getOnlinePlayers()){
  				if (player.isOp()){
  					player.sendMessage(prefix + config.config.getString("message-debug").replace("%hostname", hostname).replace("%username", connect.getPlayer().getName()));
  				}
  			}
  		}
  	}
  	
  	@EventHandler
  	public void Join(PlayerJoinEvent e){
  		if (newest != null){
  			// The notice goes only to operators and only when the stored version differs from the
  			// running one, ignoring case.
  			if (e.getPlayer().isOp() && !getDescription().getVersion().equalsIgnoreCase(newest)){
  	  			// Runs on the main thread 20 ticks, one second, after the join.
  	  			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
  		   	  	{
  	  	             public void run()
  	  	             {
  	  	               e.getPlayer().sendMessage(prefix + "Update found! " + newest + " Update @ http://31ecq.mcos.co/");
  	  	             }
  		        }, 20L);
  	  		}
  		}
  		
  	}
    
    /**
     * Bukkit routes this plugin's commands here. The cached prefix and this plugin are passed
     * along so commands can reply and save the configuration.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
    	return commands.onCommand(prefix, this, sender, cmd, label, args);
    }
	
}
