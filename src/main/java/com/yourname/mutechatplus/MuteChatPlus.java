/*
 * A Bukkit plugin that lets staff switch a server-wide chat mute on and off and keeps a list of
 * players whose chat still goes through while the mute is on. onEnable writes the default config
 * if needed, caches every message, feature flag and permission node via loadConfig, then registers
 * the chat listener and three command executors. The inner executors share the enclosing
 * instance's chatMuted flag and bypassPlayers list. The commands change that state, and the chat
 * handler reads it, possibly from an async chat thread. loadConfig must run before any command or
 * chat event, because the handlers use the cached fields directly.
 */
package com.yourname.mutechatplus;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MuteChatPlus extends JavaPlugin implements Listener {
    /**
     * Declared volatile because commands toggle it on the main thread while AsyncPlayerChatEvent
     * handlers read it from other threads.
     */
    private volatile boolean chatMuted = false;
    /**
     * Copy-on-write so async chat threads can call contains while commands add or remove entries.
     * The list lives only in memory, and the commands check contains before adding, so each UUID
     * appears at most once.
     */
    private List<UUID> bypassPlayers = new CopyOnWriteArrayList<>();
    
    // Configuration values
    private String mutedChatMessage;
    private String chatMutedMessage;
    private String chatUnmutedMessage;
    private String noPermissionMessage;
    private String bypassEnabledMessage;
    private String bypassDisabledMessage;
    private String bypassAddedMessage;
    private String bypassRemovedMessage;
    private String playerNotFoundMessage;
    private boolean useMutedChatPrefix;
    private String mutedChatPrefix;
    private boolean notifyStaffOnBypassChat;
    private String bypassChatNotification;

    // Permissions
    private String bypassPermission;
    private String mutePermission;
    private String bypassAddRemovePermission;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet, so loadConfig finds the
        // expected keys on first run.
        saveDefaultConfig();
        loadConfig();
        
        getServer().getPluginManager().registerEvents(this, this);
        
        // Register commands
        getCommand("mutechat").setExecutor(new MuteChatCommand());
        getCommand("bypasschat").setExecutor(new BypassChatCommand());
        getCommand("unbypasschat").setExecutor(new UnBypassChatCommand());
        
        getLogger().info("MuteChatPlus has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("MuteChatPlus has been disabled!");
    }

    /**
     * Reads from the in-memory config and converts '&' colour codes into Minecraft formatting
     * codes for every displayed string.
     */
    private void loadConfig() {
        // Load messages
        mutedChatMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.muted-chat"));
        chatMutedMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.chat-muted"));
        chatUnmutedMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.chat-unmuted"));
        noPermissionMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.no-permission"));
        bypassEnabledMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.bypass-enabled"));
        bypassDisabledMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.bypass-disabled"));
        // Used later as a String.format pattern with the target's name as its only argument.
        bypassAddedMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.bypass-added"));
        bypassRemovedMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.bypass-removed"));
        playerNotFoundMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.player-not-found"));
            
        // Load features
        useMutedChatPrefix = getConfig().getBoolean("features.use-muted-chat-prefix");
        mutedChatPrefix = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("features.muted-chat-prefix"));
        notifyStaffOnBypassChat = getConfig().getBoolean("features.notify-staff-on-bypass-chat");
        // Formatted with two arguments, the speaker's name and then the chat text, so the
        // configured text is expected to hold two %s placeholders.
        bypassChatNotification = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("messages.bypass-chat-notification"));
            
        // Load permissions
        bypassPermission = getConfig().getString("permissions.bypass");
        mutePermission = getConfig().getString("permissions.mute");
        bypassAddRemovePermission = getConfig().getString("permissions.manage-bypass");
    }
    
    /**
     * Both steps are needed: reloadConfig rereads the file from disk, while loadConfig only
     * refreshes the cached fields from the in-memory config.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        loadConfig();
    }

    /**
     * HIGHEST priority runs this after most other listeners, so its cancellation and format change
     * apply on top of theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        // If chat is muted and player is not on the bypass list, cancel the event
        if (chatMuted && !bypassPlayers.contains(player.getUniqueId())) {
            // Cancelling stops the message from being broadcast; only the sender gets the
            // muted-chat notice.
            event.setCancelled(true);
            player.sendMessage(mutedChatMessage);
            return;
        }
        
        // If chat is muted but player is on the bypass list, modify their message to indicate chat is muted
        if (chatMuted && bypassPlayers.contains(player.getUniqueId())) {
            // Prepend the configured prefix to the chat format if enabled
            if (useMutedChatPrefix) {
                // The prefix goes in front of the whole format, for example "[Muted] " + "<%1$s>
                // %2$s" becomes "[Muted] <%1$s> %2$s", so every recipient sees the marker.
                event.setFormat(mutedChatPrefix + event.getFormat());
            }
            
            // Notify staff members on the server that bypass-listed players are talking
            if (notifyStaffOnBypassChat) {
                // The loop over online players is handed to the main thread with runTask instead
                // of running inside the async chat handler. Staff are the players holding the mute
                // permission, and the speaker is skipped.
                Bukkit.getScheduler().runTask(this, () -> {
                    for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                        if (onlinePlayer.hasPermission(mutePermission) && !onlinePlayer.equals(player)) {
                            onlinePlayer.sendMessage(String.format(bypassChatNotification, player.getName(), event.getMessage()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks the mute permission first; the argument "reload" (any case) reloads settings without
     * toggling, and any other argument or none flips the mute.
     */
    private class MuteChatCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission(mutePermission)) {
                sender.sendMessage(noPermissionMessage);
                return true;
            }
            
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                reloadPluginConfig();
                sender.sendMessage(ChatColor.GREEN + "MuteChatPlus configuration reloaded!");
                return true;
            }
            
            // Flips the state first and then broadcasts the message for the new state, so a second
            // call undoes the first.
            chatMuted = !chatMuted;
            String message = chatMuted ? chatMutedMessage : chatUnmutedMessage;
            Bukkit.broadcastMessage(message);
            
            return true;
        }
    }

    /**
     * Has two modes. With no argument, a player holding the bypass permission toggles their own
     * entry, and the console is refused. With an argument, a holder of the manage permission adds
     * the named online player. This mode only adds and never removes; removal goes through the
     * unbypass command.
     */
    private class BypassChatCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (args.length == 0) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
                    return true;
                }
                
                Player player = (Player) sender;
                
                if (!player.hasPermission(bypassPermission)) {
                    player.sendMessage(noPermissionMessage);
                    return true;
                }
                
                UUID playerId = player.getUniqueId();
                // Self-toggle: an existing entry is removed and a missing one is added, each with
                // its own confirmation.
                if (bypassPlayers.contains(playerId)) {
                    bypassPlayers.remove(playerId);
                    player.sendMessage(bypassDisabledMessage);
                } else {
                    bypassPlayers.add(playerId);
                    player.sendMessage(bypassEnabledMessage);
                }
                
                return true;
            }
            
            // Only args[0] is used; any further arguments are ignored.
            if (!sender.hasPermission(bypassAddRemovePermission)) {
                sender.sendMessage(noPermissionMessage);
                return true;
            }
            
            // Add player to bypass list
            Player target = Bukkit.getPlayer(args[0]);
            // getPlayer finds only online players, so offline names end here with the not-found
            // message.
            if (target == null) {
                sender.sendMessage(playerNotFoundMessage);
                return true;
            }
            
            UUID targetId = target.getUniqueId();
            // The contains check keeps the list free of duplicates; a repeat request only reports
            // that the player already has bypass.
            if (!bypassPlayers.contains(targetId)) {
                bypassPlayers.add(targetId);
                sender.sendMessage(String.format(bypassAddedMessage, target.getName()));
                target.sendMessage(bypassEnabledMessage);
            } else {
                sender.sendMessage(ChatColor.YELLOW + target.getName() + " already has chat bypass enabled!");
            }
            
            return true;
        }
    }

    /**
     * The permission is checked before the usage check, so a sender without the manage permission
     * gets the no-permission message even when no argument is given.
     */
    private class UnBypassChatCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission(bypassAddRemovePermission)) {
                sender.sendMessage(noPermissionMessage);
                return true;
            }
            
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "Usage: /unbypasschat <player>");
                return true;
            }
            
            // Remove player from bypass list
            Player target = Bukkit.getPlayer(args[0]);
            // Because the target is resolved from online players, an entry belonging to an offline
            // player cannot be removed by this command.
            if (target == null) {
                sender.sendMessage(playerNotFoundMessage);
                return true;
            }
            
            UUID targetId = target.getUniqueId();
            if (bypassPlayers.contains(targetId)) {
                // With no duplicates in the list, removing one occurrence clears the player's
                // bypass completely.
                bypassPlayers.remove(targetId);
                sender.sendMessage(String.format(bypassRemovedMessage, target.getName()));
                target.sendMessage(bypassDisabledMessage);
            } else {
                sender.sendMessage(ChatColor.YELLOW + target.getName() + " does not have chat bypass enabled!");
            }
            
            return true;
        }
    }
}
