/*
 * Handles the BalanceRepair command. With no arguments it prints a usage list from the language
 * file, picking the list by whether the sender is a player. "reload" rereads the language and then
 * the config. "check" toggles the sender's name in a shared debug set. Tab completion offers only
 * the subcommands the sender may run. Every path returns true, so Bukkit never prints the
 * descriptor's own usage text.
 */
package com.caldato.balancerepair.command;

import com.caldato.balancerepair.BalanceRepair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Command handler for BR commands
 * Implements CommandExecutor, TabCompleter
 */
public class Commands implements CommandExecutor, TabCompleter {
    
    private final BalanceRepair plugin;
    // Thread-safe Set for players with debug mode enabled
    public static final Set<String> DEBUG_PLAYERS = ConcurrentHashMap.newKeySet();
    
    public Commands(BalanceRepair plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments - show usage
        if (args.length == 0) {
            if (sender instanceof Player) {
                // getStringList yields an empty list when the key is missing, which leads to the
                // load-failed message instead of silence.
                List<String> helpMessages = plugin.getLanguageManager().getConfig().getStringList("command.usage-player");
                if (helpMessages.isEmpty()) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("error.help-load-failed"));
                    return true;
                }
                helpMessages.forEach(sender::sendMessage);
            } else {
                List<String> helpMessages = plugin.getLanguageManager().getConfig().getStringList("command.usage-console");
                if (helpMessages.isEmpty()) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("error.help-load-failed"));
                    return true;
                }
                helpMessages.forEach(sender::sendMessage);
            }
            return true;
        }
        
        // Handle subcommands
        if (args[0].equalsIgnoreCase("reload")) {
            // Either the permission or operator status is enough.
            if (!sender.hasPermission("br.reload") && !sender.isOp()) {
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                return true;
            }
            
            // Use try-catch for safer reload
            try {
                // Language loads before config because config loading reports problems through
                // language messages. It also rewrites config.yml first when the major version
                // changed.
                plugin.getLanguageManager().loadLanguage();
                plugin.getConfigManager().loadConfig();
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.reload-success"));
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", since the
                // placeholder replacement cannot take null.
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.reload-failed", "error", String.valueOf(e.getMessage())));
                plugin.sendError(plugin.getLanguageManager().getMessage("error.reload-exception") + ": " + e.getMessage());
                e.printStackTrace();
            }
            return true;
        }
        
        if (args[0].equalsIgnoreCase("check")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.player-only"));
                return true;
            }
            
            // Debug mode is tracked by name, so the toggle follows the name rather than the
            // entity.
            String playerName = sender.getName();
            
            // A second "check" from the same player removes the name, so the command acts as an
            // on/off switch.
            if (DEBUG_PLAYERS.contains(playerName)) {
                DEBUG_PLAYERS.remove(playerName);
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.check-disabled"));
            } else {
                DEBUG_PLAYERS.add(playerName);
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.check-enabled"));
            }
            return true;
        }
        
        // Unknown subcommand
        sender.sendMessage(plugin.getLanguageManager().getMessage("command.unknown-subcommand"));
        return true;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Lower-cased so "RE" still completes to reload. An empty input matches both
            // subcommands, because every string starts with "".
            String input = args[0].toLowerCase();
            
            if ("reload".startsWith(input) && (sender.hasPermission("br.reload") || sender.isOp())) {
                completions.add("reload");
            }
            
            // Offered only to players, matching the player-only rule in onCommand.
            if ("check".startsWith(input) && sender instanceof Player) {
                completions.add("check");
            }
        }
        
        return completions;
    }
}
