/*
 * Tests drive the reward-code plug-in end to end through the Bukkit class. Each test loads it from
 * target/classes into a fresh temporary plugins folder, grants "Op" operator rights and sends
 * command lines as named players or as the console. Every line the server prints lands in one byte
 * buffer, so tests compare exact output: player messages carry a "[name] " prefix and commands no
 * plug-in registered appear as "Server ran: ...". Expected texts come from the bundled config.yml,
 * colour-translated the same way as in the plug-in, and saved state is checked by reading
 * config.yml back from disk.
 */
package TesT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test loads the plug-in from the build's classes, as the stand-in server loads a jar, into a new folder. */
class RewardCodesTest {

    private static final File CLASSES = new File("target/classes");
    private static final FileConfiguration BUNDLED = FileConfiguration.load(new File(CLASSES, "config.yml"));
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    @TempDir
    File plugins;
    Path config;

    @BeforeEach
    void enable() throws Exception {
        // UTF-8 here must match the decoding in run, or the '§' colour sign would not compare
        // equal.
        Bukkit.out = new PrintStream(printed, true, StandardCharsets.UTF_8);
        Bukkit.load(CLASSES, plugins);
        // Only Op gets every permission; Pat and Sam rely on the plugin.yml defaults alone.
        Bukkit.runConsoleLine("op Op");
        config = plugins.toPath().resolve("RewardCodes/config.yml");
    }

    /** Runs the command as that player, or as the console for null, and gives the lines the server printed. */
    private List<String> run(String player, String command) {
        // Clearing first makes the returned lines belong to this command only.
        printed.reset();
        Bukkit.dispatchCommand(player == null ? Bukkit.getConsoleSender() : Bukkit.getPlayer(player), command);
        return List.of(printed.toString(StandardCharsets.UTF_8).split("\n"));
    }

    private static String message(String key) {
        return ChatColor.translateAlternateColorCodes('&', BUNDLED.getString(key));
    }

    private void assertSays(String player, String command, String key) {
        // The command is the assertion message, so a failure inside a loop names the command that
        // broke.
        assertEquals(List.of("[" + player + "] " + message(key)), run(player, command), command);
    }

    private String saved(String path) {
        return FileConfiguration.load(config.toFile()).getString(path);
    }

    @Test
    void enableWritesTheBundledConfigOnlyWhenNoneIsThere() throws Exception {
        // Enable has already copied the bundled file; loading again over a hand-written file must
        // leave it untouched.
        assertEquals(Files.readString(new File(CLASSES, "config.yml").toPath()), Files.readString(config));
        Files.writeString(config, "codes: {}\n");
        Bukkit.load(CLASSES, plugins);
        assertEquals("codes: {}\n", Files.readString(config));
    }

    @Test
    void redeemRunsTheRewardOncePerPlayer() {
        run("Op", "createcode gift give %player% diamond 1");
        // The leading slash is stripped by dispatchCommand. The give reward is unregistered, so it
        // prints as run by the server, before the success message.
        assertEquals(List.of("Server ran: give Pat diamond 1", "[Pat] " + message("redeem_success")), run("Pat", "/redeem gift"));
        // Reading the file rather than memory proves the used mark was saved.
        assertEquals("true", saved("usedCodes.Pat.gift"));
        assertSays("Pat", "redeem gift", "already_redeemed");
        // Marks are kept per player name, so Sam can still redeem the code that Pat already used.
        assertEquals("Server ran: give Sam diamond 1", run("Sam", "redeem gift").get(0));
    }

    @Test
    void createcodeStoresTheRewardAndKeepsAnExistingOne() {
        assertSays("Op", "createcode gift give %player% diamond 1", "code_created");
        assertSays("Op", "createcode gift say other", "code_exists");
        assertEquals("give %player% diamond 1", saved("codes.gift"));
    }

    @Test
    void deletecodeRemovesTheCode() {
        run("Op", "createcode gift say hi");
        assertSays("Op", "deletecode gift", "code_deleted");
        assertEquals(null, saved("codes.gift"));
        assertSays("Op", "listcodes", "no_codes");
    }

    @Test
    void listcodesListsEachCode() {
        assertSays("Op", "listcodes", "no_codes");
        run("Op", "createcode gift say hi");
        run("Op", "createcode kit say hi");
        assertEquals(List.of("[Op] " + message("codes_header"), "[Op] - gift", "[Op] - kit"), run("Op", "listcodes"));
    }

    @Test
    void createrandomcodeMakesARedeemableCode() {
        // The message is cut at its %s, and the generated code is whatever the reply holds between
        // those two pieces.
        String[] around = ("[Op] " + message("random_code")).split("%s");
        String reply = run("Op", "createrandomcode give %player% emerald 2").get(0);
        String code = reply.substring(around[0].length(), reply.length() - around[1].length());
        assertTrue(code.matches("[a-z]{8}"), reply);
        assertEquals("give %player% emerald 2", saved("codes." + code));
        assertEquals("Server ran: give Pat emerald 2", run("Pat", "redeem " + code).get(0));
    }

    @Test
    void reloadReadsHandEditsAndKeepsTheOldConfigWhenBroken() throws Exception {
        // Inside double quotes, YAML reads \n as a newline, so the kit reward holds two lines and
        // redeem runs two console commands. This replace only works if the bundled file contains
        // "codes: {}".
        Files.writeString(config, Files.readString(config).replace("codes: {}", "codes:\n  kit: \"say hi %player%\\ngive %player% apple 1\""));
        assertSays("Op", "myredeemreload", "reload_success");
        assertEquals(List.of("Server ran: say hi Pat", "Server ran: give Pat apple 1", "[Pat] " + message("redeem_success")), run("Pat", "redeem kit"));
        // Invalid YAML makes the reload throw, so the plug-in keeps its previous configuration and
        // kit still works for Sam.
        Files.writeString(config, "codes: [broken");
        assertSays("Op", "myredeemreload", "error_reload");
        assertEquals("Server ran: say hi Sam", run("Sam", "redeem kit").get(0));
    }

    @Test
    void mrhelpSendsTheHeaderAndSixHelpLines() {
        List<String> expected = new ArrayList<>(List.of("[Pat] " + message("help_header")));
        // This order must match the plug-in's help output, where an empty message precedes each
        // help line.
        for (String command : List.of("redeem", "listcodes", "createcode", "deletecode", "createrandomcode", "myredeemreload")) {
            expected.add("[Pat] ");
            expected.add("[Pat] " + message("help_" + command));
        }
        assertEquals(expected, run("Pat", "mrhelp"));
    }

    @Test
    void theConsoleIsToldEveryCommandIsForPlayers() {
        for (String command : List.of("redeem", "createcode", "deletecode", "listcodes", "createrandomcode", "myredeemreload", "mrhelp")) {
            // Console messages have no prefix. The extra words show that the player check comes
            // before any argument check.
            assertEquals(List.of(message("only_players")), run(null, command + " gift say hi"), command);
        }
    }

    @Test
    void aPlainPlayerMayNotUseOperatorCommands() {
        for (String command : List.of("createcode", "deletecode", "listcodes", "createrandomcode", "myredeemreload")) {
            // Redeem and mrhelp are absent because Pat is allowed them by default, as other tests
            // show.
            assertSays("Pat", command + " gift say hi", "no_permission");
        }
    }

    @Test
    void mistakesGetTheUsageOrInvalidCodeMessage() {
        assertSays("Pat", "redeem", "redeem_usage");
        assertSays("Pat", "redeem nothing", "invalid_code");
        // A code name without a reward is fewer than two arguments.
        assertSays("Op", "createcode gift", "createcode_usage");
        assertSays("Op", "deletecode", "deletecode_usage");
        assertSays("Op", "deletecode nothing", "invalid_code");
        assertSays("Op", "createrandomcode", "createrandomcode_usage");
    }
}
