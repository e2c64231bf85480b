/*
 * Keeps one shared YamlConfiguration for config.yml that the command handler and login listener
 * read and change directly. ready must run before any other use, since it creates the object. It
 * also fills in missing keys with defaults and saves, so later lookups find a value. saveConfig
 * and loadConfig then write memory to the file and read the file back into the same object.
 */
package com.GarveFen.HostnameX;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class config {
	/**
	 * Stays null until ready runs; both methods below and every caller in commands and main
	 * dereference it.
	 */
	public static YamlConfiguration config; //This essentially makes it easier to get the plugins "config.yml"
	/**
	 * Keys already present in the file keep their values, and only absent keys get the defaults
	 * below. The save at the end writes them out, so a first run produces a complete file. When
	 * the file does not exist, loadConfiguration yields an empty configuration and every default
	 * is applied.
	 */
	public static void ready(Plugin plugin){
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
		if (!config.contains("enabled")) config.set("enabled", true);
		if (!config.contains("Hostnames")) {
            List<String> Hostnames = new ArrayList<String>();
            Hostnames.add("play.example:25565");
            Hostnames.add("localhost:25565");
            config.set("Hostnames", Hostnames);
        }
		if (!config.contains("message-prefix")) config.set("message-prefix", "&8[&bHostnameX&8] &7");
		if (!config.contains("message-disconnect")) config.set("message-disconnect", "&cError: Please connect using &7play.example");
		if (!config.contains("message-no-permission")) config.set("message-no-permission", "&cError: No permission!");
		if (!config.contains("message-list")) config.set("message-list", "Hostnames Allowed: &b%hostnames");
		if (!config.contains("message-unknown")) config.set("message-unknown", "&cError: Unknown command!");
		if (!config.contains("message-reloading")) config.set("message-reloading", "Reloading...");
		if (!config.contains("message-reloaded")) config.set("message-reloaded", "Successfully reloaded &bconfig.yml&7.");
		if (!config.contains("message-debug")) config.set("message-debug", "&8[DEBUG] %username joined via %hostname. [%username -> %hostname]");
		if (!config.contains("message-debug-enable")) config.set("message-debug-enable", "Debug mode enabled.");
		if (!config.contains("message-debug-disable")) config.set("message-debug-disable", "Debug mode disabled.");
		if (!config.contains("message-forge-enable")) config.set("message-forge-enable", "Forge enabled.");
		if (!config.contains("message-forge-disable")) config.set("message-forge-disable", "Forge disabled.");
		if (!config.contains("message-plugin-enable")) config.set("message-plugin-enable", "Enabled.");
		if (!config.contains("message-plugin-disable")) config.set("message-plugin-disable", "Disabled.");
		if (!config.contains("message-added")) config.set("message-added", "Added &b%argument &7to the accepted hostnames.");
		if (!config.contains("message-added-already")) config.set("message-added-already", "&cError: %argument already added!");
		if (!config.contains("message-removed")) config.set("message-removed", "Removed &b%argument &7from the accepted hostnames.");
		if (!config.contains("message-removed-error")) config.set("message-removed-error", "&cError: %argument was not found!");
		if (!config.contains("message-invalid")) config.set("message-invalid", "Usage: %usage");
		if (!config.contains("debug")) config.set("debug", false);
		if (!config.contains("forge")) config.set("forge", true);
		saveConfig(plugin);
	}
	
	/**
	 * A failed write is reported with its stack trace but not rethrown, so the in-memory values
	 * stay changed even though the file may not be.
	 */
	public static void saveConfig(Plugin plugin) {
		try {
			config.save(new File(plugin.getDataFolder(), "config.yml"));
		} catch (IOException e) {
			System.out.println("[" + plugin.getDescription().getName() + "] Error while attempting to save config.yml!");
			e.printStackTrace();
		}
	}
	/**
	 * A read or parse error is only printed, not rethrown, so callers carry on with whatever the
	 * configuration then holds.
	 */
	public static void loadConfig(Plugin plugin) {
		try {
			config.load(new File(plugin.getDataFolder() + "//config.yml"));
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}
}
