/*
 * Filters incoming proxy connections by the hostname the player connected through, using a YAML
 * config that is copied from the plugin jar on first start. onEnable must run first: it registers
 * this listener and the hnx command, then loads the configuration and the two prefixes that the
 * login handlers and onCommand read. The pre-login handler disconnects any connection whose
 * virtual host contains none of the configured Hostnames entries. The post-login handler checks
 * once for a newer version and caches the answer in newest. The hnx command shows help, reloads
 * the config, lists hostnames or flips debug mode.
 */
package com.GarveFen.HostnameX.bungee;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class main  extends Plugin implements Listener  {
	/**
	 * Stays null until the first post-login check, then holds either the version line read from
	 * the update service or, on failure, the running version, so the check runs once per enable.
	 */
	String newest = null;
	Configuration configuration = null;
	String prefix = null;
	String cPrefix = null;
	
	public void onEnable(){
		getProxy().getPluginManager().registerListener(this, this);
		// The anonymous Command forwards to onCommand with the label fixed to "hnx".
		getProxy().getPluginManager().registerCommand(this, new Command("hnx") {
			public void execute(CommandSender sender, String[] args) {
				onCommand(sender, this, "hnx", args);
			}
		});
		
		System.out.println("Enabling...");
		
		// The data folder has to exist before config.yml can be created inside it.
		if(!getDataFolder().exists()){
			getDataFolder().mkdir();
		}
		
		File configFile = new File(getDataFolder(), "config.yml");
		// The bundled config.yml is copied out only when no file exists, so an edited config is
		// never overwritten on restart.
		if(!configFile.exists()){
			try {
				configFile.createNewFile();
				
				try (InputStream is = getResourceAsStream("config.yml"); OutputStream os = new FileOutputStream(configFile)) {
				            ByteStreams.copy(is, os);
				        }
				
			}catch (IOException e){
				throw new RuntimeException("[HostnameX] Error unable to create configuration file.", e);
			}
		}
		
		try {
		configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
		} catch (IOException ex){
			throw new RuntimeException("[HostnameX] Error unable to load configuration file.", ex);
		}
		
		// Color codes written with & become section-sign codes, so "&aHi" becomes "§aHi"; the
		// console prefix is kept exactly as written.
		prefix = configuration.getString("message-prefix").replace("&", "§");
		cPrefix = configuration.getString("message-console-prefix");
	}

	@EventHandler
	public void onPlayerLogin (PreLoginEvent connect){
		System.out.println("New connection.");
		String hostname = connect.getConnection().getVirtualHost().toString();
		// Only the default port suffix is removed; a host reached on another port keeps its port,
		// and the contains check below can still match it.
		hostname = hostname.replace(":25565", "");
		
		// Connections whose virtual host matches none of the configured hostnames are disconnected
		boolean unlisted = true;
		// Matching is by substring, so an entry "example.net" accepts "play.example.net". With an
		// empty list, unlisted stays true and every connection is disconnected.
		for (int i=0; i<configuration.getStringList("Hostnames").size(); i++) {
			if (hostname.contains(configuration.getStringList("Hostnames").get(i))){
				unlisted = false;
			}
			System.out.println("Checking...");
		}
		if (unlisted==true) {
			connect.getConnection().disconnect(configuration.getString("message-disconnect").replace("&", "§"));
		}
		
		// Logs with the %hostname and %username placeholders filled in, even for a connection that
		// was just disconnected.
		if (configuration.getBoolean("debug")==true){
			System.out.println(cPrefix+configuration.getString("message-debug").replace("%hostname", hostname).replace("%username", connect.getConnection().getName()));
		}
		System.out.println("New connection connected.");
	}
	
	@EventHandler
	public void Join(PostLoginEvent e){
		System.out.println("PostLogin");
		if (newest==null){
			try{
				System.out.println(cPrefix+"Checking for updates...");
				try (InputStream is = new URL("http://updates.example/x/HostnameX?IP=" + InetAddress.getLoopbackAddress()+":25565&id=YOUR_APP_ID").openStream()) {
					// Only the first line of the response is read, and it is compared
					// case-insensitively with this plugin's version.
					newest = new BufferedReader(new InputStreamReader(is)).readLine();
				}
				if (newest!=null && !getDescription().getVersion().equalsIgnoreCase(newest)){
					System.out.println(cPrefix+"Update found! "+newest + " Update @ http://download.updates.example/");
				}else{
					System.out.println(cPrefix+"No updates avalible!");
				}
			}catch(IOException ex){
				System.out.println(cPrefix+"Error: Update checking unsuccessful.");
				// Setting newest to the running version stops later logins from retrying and
				// suppresses the update notice.
				newest = getDescription().getVersion();
			}
		}
		if (newest!=null){
			// Players with hnx.reload are told about a differing version on every login, not just
			// the first.
			if (e.getPlayer().hasPermission("hnx.reload") && !getDescription().getVersion().equalsIgnoreCase(newest)){
				e.getPlayer().sendMessage(prefix + "Update found! "+newest + " Update @ http://download.updates.example/");
			}
		}
	}
	
	/**
	 * A sender lacking a subcommand's permission falls through to message-unknown, the same as an
	 * unrecognized subcommand; the method returns false in every case.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("hnx")){
			System.out.println("Command");
			if (args.length == 0){
				sender.sendMessage(prefix + "/hnx about - Information about HostnameX.");
				sender.sendMessage(prefix + "/hnx reload - Reload plugin from config.");
				sender.sendMessage(prefix + "/hnx debug - Toggles debug mode.");
				sender.sendMessage(prefix + "/hnx list - Lists all accepted hostnames.");
			}else
				if (args[0].equalsIgnoreCase("about")){
					String version = getDescription().getVersion();
					sender.sendMessage(prefix + "§7Version: §b" + version + " §7- Developed by §f§l§oExampleDev§7.");
				}else
					if (args[0].equalsIgnoreCase("reload") && sender.hasPermission("hostnamex.reload")){
							sender.sendMessage(prefix + configuration.getString("message-reloading").replace("&", "§"));
							
							try {
								// Only configuration is replaced; prefix and cPrefix keep the
								// values read in onEnable. If loading fails, the old configuration
								// stays and the reloaded message is still sent.
								configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
							} catch (IOException ex){
								ex.printStackTrace();
							}
							sender.sendMessage(prefix + configuration.getString("message-reloaded").replace("&", "§"));
					}else
						if (args[0].equals("list") && sender.hasPermission("hostnamex.list")){
							sender.sendMessage(prefix + configuration.getString("message-list").replace("&", "§").replace("%hostnames", String.join(", ", configuration.getStringList("Hostnames"))));
						}else
							if (args[0].equalsIgnoreCase("debug") && sender.hasPermission("hostnamex.debug")){
								// The toggle changes only the in-memory configuration, so the next
								// reload restores the value stored in config.yml.
								if (configuration.getBoolean("debug")==true){
									configuration.set("debug", false);
									System.out.println(cPrefix + "Debug mode disabled.");
									sender.sendMessage(prefix + configuration.getString("message-debug-disable").replace("&", "§"));
								}else
									if (configuration.getBoolean("debug")==false){
										configuration.set("debug", true);
										System.out.println(cPrefix + "Debug mode enabled.");
										sender.sendMessage(prefix + configuration.getString("message-debug-enable").replace("&", "§"));
									}
							}else
									sender.sendMessage(prefix + configuration.getString("message-unknown").replace("&", "§"));
		}
		return false;
	}
}
