/*
 * Handles the /hnx command: with no arguments it prints a help list, and otherwise the first
 * argument picks a subcommand. Most subcommands read or change the shared static YAML held by
 * config. Those that change it write it back with config.saveConfig, so the file on disk matches
 * memory. The toggles reload the file before flipping, so hand edits made since the last load are
 * not overwritten. Replies are built from the given prefix plus a configurable message whose
 * ampersand codes become section-sign color codes.
 */
package com.GarveFen.HostnameX;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class commands {
	/**
	 * Returns false only when the command name is not hnx; every hnx path returns true. A
	 * subcommand whose permission check fails falls through to the final else, so a sender lacking
	 * hostnamex.add, for example, sees the unknown-command message. Operators pass the check even
	 * without the node.
	 */
	public static boolean onCommand(String prefix, Plugin plugin, CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("hnx")){
            if (args.length == 0){
            	sender.sendMessage(prefix + "/hnx about - Information about HostnameX.");
            	sender.sendMessage(prefix + "/hnx add - Add a hostname.");
            	sender.sendMessage(prefix + "/hnx debug - Toggles debug mode.");
            	sender.sendMessage(prefix + "/hnx forge - Toggles forge clients.");
            	sender.sendMessage(prefix + "/hnx list - Lists all accepted hostnames.");
            	sender.sendMessage(prefix + "/hnx reload - Reload plugin from config.");
            	sender.sendMessage(prefix + "/hnx remove - Remove a hostname.");
            	sender.sendMessage(prefix + "/hnx toggle - Toggles HostnameX.");
            	return true;
            } else if (args[0].equalsIgnoreCase("add") && (sender.hasPermission("hostnamex.add") || sender.isOp())) {
            	if (args.length >= 2){
            		// The hostname is compared as the exact string typed, so "Play.Example" and
            		// "play.example" would be stored as separate entries.
            		if (!config.config.getStringList("Hostnames").contains(args[1])){
            			// The list is edited and then set back under the same key; that set call
            			// is what puts the change into the configuration before it is saved.
            			List<String> Hostnames = config.config.getStringList("Hostnames");
                        Hostnames.add(args[1]);
                        config.config.set("Hostnames", Hostnames);
                        config.saveConfig(plugin);
                        sender.sendMessage(prefix + config.config.getString("message-added").replace("&", "§").replace("%argument", args[1]));
                        return true;
            		} else {
            			sender.sendMessage(prefix + config.config.getString("message-added-already").replace("&", "§").replace("%argument", args[1]));
            			return true;
            		}
            	} else {
            		// For "/hnx add" with nothing after it, the usage text fills %usage, giving
            		// "Usage: /hnx add <string>" with the default message.
            		sender.sendMessage(prefix + config.config.getString("message-invalid").replace("&", "§").replace("%usage", "/hnx add <string>"));
            		return true;
            	}
            } else if (args[0].equalsIgnoreCase("remove") && (sender.hasPermission("hostnamex.remove") || sender.isOp())) {
            	if (args.length >= 2){
            		if (config.config.getStringList("Hostnames").contains(args[1])){
            			List<String> Hostnames = config.config.getStringList("Hostnames");
                        // List.remove(Object) drops the first matching entry; the contains check
                        // in add keeps duplicates from being added through this command.
                        Hostnames.remove(args[1]);
                        config.config.set("Hostnames", Hostnames);
                        config.saveConfig(plugin);
                        sender.sendMessage(prefix + config.config.getString("message-removed").replace("&", "§").replace("%argument", args[1]));
                        return true;
            		} else {
            			sender.sendMessage(prefix + config.config.getString("message-removed-error").replace("&", "§").replace("%argument", args[1]));
                        return true;
            		}
            	} else {
            		sender.sendMessage(prefix + config.config.getString("message-invalid").replace("&", "§").replace("%usage", "/hnx remove <string>"));
                    return true;
            	}
            } else if (args[0].equalsIgnoreCase("about")) {
            	sender.sendMessage(prefix + "§7Version: §b" + plugin.getDescription().getVersion() + " §7- Developed by §f§l§oExampleDev§7.");
            	return true;
            } else if (args[0].equalsIgnoreCase("reload") && (sender.hasPermission("hostnamex.reload") || sender.isOp())) {
            	sender.sendMessage(prefix + config.config.getString("message-reloading").replace("&", "§"));
            	// Reads config.yml from disk into the shared configuration, so file edits made
            	// while the server runs take effect for later commands and login checks.
            	config.loadConfig(plugin);
            	sender.sendMessage(prefix + config.config.getString("message-reloaded").replace("&", "§"));
            	return true;
                
            } else if (args[0].equals("list") && (sender.hasPermission("hostnamex.list") || sender.isOp())) {
            	config.loadConfig(plugin);
            	// getString on the Hostnames list yields its text form, such as "[a:25565,
            	// b:25565]"; stripping the brackets leaves "a:25565, b:25565" to fill %hostnames.
            	sender.sendMessage(prefix + config.config.getString("message-list").replace("&", "§").replace("%hostnames", config.config.getString("Hostnames").replace("[", "").replace("]", "")));
            	return true;
            	
            } else if (args[0].equalsIgnoreCase("debug") && (sender.hasPermission("hostnamex.debug") || sender.isOp())) {
				// Loads first so the flip starts from the value now on disk; the save after the
				// branch makes the new value persist.
				config.loadConfig(plugin);
            	if (config.config.getBoolean("debug")){
            		config.config.set("debug", false);
					// The console line is printed only for player senders, since a console sender
					// already sees the chat reply in its own output.
					if(sender instanceof Player){
						System.out.println(ChatColor.stripColor(prefix) + "Debug mode disabled.");
					}
            		sender.sendMessage(prefix + config.config.getString("message-debug-disable").replace("&", "§"));
            	} else {
            		config.config.set("debug", true);
					if(sender instanceof Player){
						System.out.println(ChatColor.stripColor(prefix) + "Debug mode enabled.");
					}
            		sender.sendMessage(prefix + config.config.getString("message-debug-enable").replace("&", "§"));
            	}
            	config.saveConfig(plugin);
            	return true;
            	
            } else if (args[0].equalsIgnoreCase("forge") && (sender.hasPermission("hostnamex.forge") || sender.isOp())) {
				config.loadConfig(plugin);
            	// With the default true, main matches login hostnames by substring; false requires
            	// an exact match.
            	if (config.config.getBoolean("forge")){
            		config.config.set("forge", false);
					if(sender instanceof Player){
						System.out.println(ChatColor.stripColor(prefix) + "Forge mode disabled.");
					}
            		sender.sendMessage(prefix + config.config.getString("message-forge-disable").replace("&", "§"));
            	} else {
            		config.config.set("forge", true);
					if(sender instanceof Player){
						System.out.println(ChatColor.stripColor(prefix) + "Forge mode enabled.");
					}
            		sender.sendMessage(prefix + config.config.getString("message-forge-enable").replace("&", "§"));
            	}
            	config.saveConfig(plugin);
            	return true;
            	
            } else if (args[0].equalsIgnoreCase("toggle") && (sender.hasPermission("hostnamex.toggle") || sender.isOp())) {
				config.loadConfig(plugin);
            	// While enabled is false, main admits every login regardless of hostname.
            	if (config.config.getBoolean("enabled")){
            		config.config.set("enabled", false);
					if(sender instanceof Player){
						System.out.println(ChatColor.stripColor(prefix) + "Disabled.");
					}
            		sender.sendMessage(prefix + config.config.getString("message-plugin-disable").replace("&", "§"));
            	} else {
            		config.config.set("enabled", true);
					if(sender instanceof Player){
						System.out.println(ChatColor.stripColor(prefix) + "Enabled.");
					}
            		sender.sendMessage(prefix + config.config.getString("message-plugin-enable").replace("&", "§"));
            	}
            	config.saveConfig(plugin);
            	return true;
            	
            } else {
            	// Reached both for an unknown subcommand and for a known one the sender lacks
            	// permission for.
            	sender.sendMessage(prefix + config.config.getString("message-unknown").replace("&", "§"));
            	return true;
    		}
		}
		return false;
	}
}
