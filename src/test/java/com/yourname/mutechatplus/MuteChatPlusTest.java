/*
 * Drives the plug-in through the stub server and compares exact message texts. Before each test a
 * fresh temporary folder, server and enabled plug-in are made, and three players join with fixed
 * permissions. Tests then send commands and chat and check each player's newest message, where
 * colour codes appear as a section sign followed by a code letter.
 */
package com.yourname.mutechatplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MuteChatPlusTest {
    /**
     * §c is what the stub's ChatColor.RED prints, so this is the denial text with its red prefix.
     */
    private static final String NO_PERMISSION = "\u00a7cYou do not have permission to do that.";

    /**
     * Gives each test a new plugins folder, so one test's config edits never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;
    private Player admin;
    private Player bob;
    private Player vip;

    @Before
    public void enable() throws Exception {
        // Also sets the static Bukkit.server, so the plug-in's Bukkit calls reach this server.
        server = new Server(folder.getRoot());
        // Loads the plug-in named by plugin.yml on the test class path and runs its onEnable.
        server.load(getClass().getClassLoader());
        // Bob has no permissions, and the tests depend on Admin's and Vip's sets exactly as given.
        admin = server.join("Admin", "mutechatplus.mute", "mutechatplus.manage-bypass");
        bob = server.join("Bob");
        vip = server.join("Vip", "mutechatplus.bypass", "mutechatplus.mute");
    }

    /**
     * Throws IndexOutOfBoundsException when the player has received nothing yet.
     */
    private static String last(Player player) {
        return player.messages.get(player.messages.size() - 1);
    }

    @Test
    public void enableWritesConfig() {
        assertTrue(new File(folder.getRoot(), "MuteChatPlus/config.yml").exists());
    }

    @Test
    public void muteChatTogglesForAll() {
        server.dispatchCommand(bob, "mutechat");
        assertEquals(NO_PERMISSION, last(bob));
        server.dispatchCommand(admin, "mutechat");
        assertEquals("\u00a7cChat has been muted.", last(bob));
        server.dispatchCommand(admin, "mutechat");
        assertEquals("\u00a7aChat has been unmuted.", last(vip));
    }

    @Test
    public void reloadKeepsMuteAndBypassList() throws Exception {
        Player carol = server.join("Carol");
        server.dispatchCommand(admin, "mutechat");
        server.dispatchCommand(admin, "bypasschat Carol");
        Path config = new File(folder.getRoot(), "MuteChatPlus/config.yml").toPath();
        // The file is edited on disk after enabling, so only the reload can bring in the new muted
        // text.
        Files.writeString(config, Files.readString(config).replace("Chat is muted right now.", "Quiet!"));
        server.dispatchCommand(admin, "mutechat reload");
        assertEquals("\u00a7aMuteChatPlus configuration reloaded!", last(admin));
        server.chat(bob, "hi");
        assertEquals("\u00a7cQuiet!", last(bob));
        server.chat(carol, "hi");
        // Bob was still stopped and Carol still passes, so both the mute and the bypass list
        // outlast the reload.
        assertEquals("\u00a77[Muted] <Carol> hi", last(carol));
    }

    @Test
    public void mutedChatIsCancelled() throws Exception {
        server.chat(bob, "hello");
        assertEquals("<Bob> hello", last(admin));
        server.dispatchCommand(admin, "mutechat");
        server.chat(bob, "hi");
        assertEquals("\u00a7cChat is muted right now.", last(bob));
        // Admin's newest message is still the mute notice, so Bob's line was not broadcast.
        assertEquals("\u00a7cChat has been muted.", last(admin));
    }

    @Test
    public void bypassChatPassesWithPrefixAndNotifiesStaff() throws Exception {
        server.dispatchCommand(vip, "bypasschat");
        server.dispatchCommand(admin, "mutechat");
        server.chat(vip, "hi");
        assertEquals("\u00a77[Muted] <Vip> hi", last(bob));
        assertEquals("\u00a77[Muted] <Vip> hi", last(vip));
        // Admin also receives the broadcast line, so the staff notice has to arrive after it for
        // this check to pass.
        assertEquals("\u00a77[Bypass] Vip: hi", last(admin));
    }

    @Test
    public void bypassChatTogglesOwnEntry() throws Exception {
        server.dispatchCommand(vip, "bypasschat");
        server.dispatchCommand(vip, "bypasschat");
        assertEquals("\u00a7eYou can no longer chat while chat is muted.", last(vip));
        server.dispatchCommand(admin, "mutechat");
        server.chat(vip, "hi");
        assertEquals("\u00a7cChat is muted right now.", last(vip));
        server.dispatchCommand(vip, "bypasschat");
        assertEquals("\u00a7aYou can now chat while chat is muted.", last(vip));
        server.dispatchCommand(bob, "bypasschat");
        assertEquals(NO_PERMISSION, last(bob));
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console));
        // The server as sender holds every permission, so this reply can only come from the
        // player-only check; it goes to System.out, which is captured above.
        server.dispatchCommand(server, "bypasschat");
        System.setOut(out);
        assertTrue(console.toString().contains("This command can only be used by players!"));
    }

    @Test
    public void bypassChatAddsPlayer() {
        server.dispatchCommand(vip, "bypasschat Bob");
        assertEquals(NO_PERMISSION, last(vip));
        server.dispatchCommand(admin, "bypasschat Nobody");
        assertEquals("\u00a7cPlayer not found.", last(admin));
        // Lower-case bob resolves because the stub looks names up in lower case, and the reply
        // uses the stored name Bob.
        server.dispatchCommand(admin, "bypasschat bob");
        assertEquals("\u00a7aBob can now chat while chat is muted.", last(admin));
        assertEquals("\u00a7aYou can now chat while chat is muted.", last(bob));
        server.dispatchCommand(admin, "bypasschat Bob");
        assertEquals("\u00a7eBob already has chat bypass enabled!", last(admin));
    }

    @Test
    public void unbypassChatRemovesPlayer() throws Exception {
        server.dispatchCommand(bob, "unbypasschat Bob");
        assertEquals(NO_PERMISSION, last(bob));
        server.dispatchCommand(admin, "unbypasschat");
        assertEquals("\u00a7cUsage: /unbypasschat <player>", last(admin));
        server.dispatchCommand(admin, "unbypasschat Nobody");
        assertEquals("\u00a7cPlayer not found.", last(admin));
        server.dispatchCommand(admin, "unbypasschat Bob");
        // Bob is online but has not been added yet.
        assertEquals("\u00a7eBob does not have chat bypass enabled!", last(admin));
        server.dispatchCommand(admin, "bypasschat Bob");
        server.dispatchCommand(admin, "unbypasschat Bob");
        assertEquals("\u00a7eBob can no longer chat while chat is muted.", last(admin));
        assertEquals("\u00a7eYou can no longer chat while chat is muted.", last(bob));
        server.dispatchCommand(admin, "mutechat");
        server.chat(bob, "hi");
        assertEquals("\u00a7cChat is muted right now.", last(bob));
    }
}
