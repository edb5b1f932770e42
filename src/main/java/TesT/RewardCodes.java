/*
 * Implements a Bukkit plugin that keeps redeemable codes in the plugin config as "codes.<code>"
 * mapped to a reward string, and records redemptions as "usedCodes.<player name>.<code>".
 * onCommand picks a handler by command name. Each handler first turns away senders that are not
 * players, then players lacking that command's permission, and takes every reply text from a
 * config key with '&' colour codes translated. The create, delete, random-create and redeem
 * handlers change the shared config field and then call saveConfig to write it to disk. Reload
 * re-reads the file and replaces that field.
 */
package TesT;

import java.util.Arrays;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class RewardCodes extends JavaPlugin {

    /**
     * Every handler reads through this cached reference, so it must be reassigned whenever the
     * config is reloaded. Otherwise handlers keep reading and saving the old object.
     */
    private FileConfiguration config;

    @Override
    public void onEnable() {
        // saveDefaultConfig copies the bundled config.yml only when none exists yet, so an edited
        // file on disk is kept.
        saveDefaultConfig();
        config = getConfig();
    }
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("redeem")) {
            return handleRedeemCommand(sender, args);
        } else if (command.getName().equalsIgnoreCase("myredeemreload")) {
            return handleReloadCommand(sender);
        } else if (command.getName().equalsIgnoreCase("createcode")) {
            return handleCreateCodeCommand(sender, args);
        } else if (command.getName().equalsIgnoreCase("deletecode")) {
            return handleDeleteCodeCommand(sender, args);
        } else if (command.getName().equalsIgnoreCase("listcodes")) {
            return handleListCodesCommand(sender);
        } else if (command.getName().equalsIgnoreCase("mrhelp")) {
            return handleHelpCommand(sender);
        }else if (command.getName().equalsIgnoreCase("createrandomcode")) {
            return handleCreateRandomCodeCommand(sender, args);
        }
        return false;
    }

    private boolean handleListCodesCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("only_players")));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("listcodes.use")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        // getKeys(false) gives only the direct children of "codes", meaning the code names without
        // their reward strings.
        Set<String> codes = config.getConfigurationSection("codes").getKeys(false);

        if (codes.isEmpty()) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_codes")));
            return true;
        }

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("codes_header")));

        for (String code : codes) {
            player.sendMessage("- " + code);
        }

        return true;
    }
    /**
     * Accepts one code name and removes its entry. Only "codes.<name>" is cleared, so any
     * "usedCodes" records for that name stay in the file.
     */
    private boolean handleDeleteCodeCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("only_players")));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("deletecode.use")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("deletecode_usage")));
            return true;
        }

        if (!config.isSet("codes." + args[0])) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("invalid_code")));
            return true;
        }

        // Setting a path to null removes the key from the configuration before it is saved.
        config.set("codes." + args[0], null);
        saveConfig();
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("code_deleted")));
        return true;
    }
    private boolean handleCreateCodeCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("only_players")));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("createcode.use")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("createcode_usage")));
            return true;
        }

        String code = args[0];
        // Everything after the code name is joined with single spaces. For example "/createcode
        // SPRING give %player% diamond 5" stores the reward "give %player% diamond 5" under
        // "codes.SPRING".
        String reward = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // An existing code is reported and left unchanged rather than overwritten.
        if (config.isSet("codes." + code)) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("code_exists")));
            return true;
        }

        config.set("codes." + code, reward);
        saveConfig();
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("code_created")));
        return true;
    }
    /**
     * Checks run in this order: the code exists, then this player has not used it, then the
     * rewards run, and finally the use is recorded and saved.
     */
    private boolean handleRedeemCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("only_players")));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("redeem.use")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("redeem_usage")));
            return true;
        }

        if (!config.isSet("codes." + args[0])) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("invalid_code")));
            return true;
        }

        // Redemption records are keyed by the player's name string, so each name can redeem a
        // given code once.
        if (config.isSet("usedCodes." + player.getName() + "." + args[0])) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("already_redeemed")));
            return true;
        }

        String rewards = config.getString("codes." + args[0]);
        String playerName = player.getName();

        // A stored reward may hold several newline-separated lines, and each line becomes its own
        // command. For player Alex, "give %player% diamond 1\nsay hi" runs "give Alex diamond 1"
        // and then "say hi".
        for (String reward : rewards.split("\n")) {
            reward = reward.replace("%player%", playerName);
            // The command is sent as the console sender, so it runs with the console's authority,
            // not the player's permissions.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), reward);
        }

        // The use is recorded only after all reward commands have been dispatched.
        config.set("usedCodes." + player.getName() + "." + args[0], true);
        saveConfig();
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("redeem_success")));
        return true;
    }
    private boolean handleReloadCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("only_players")));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("myredeemreload.use")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        try {
            // reloadConfig re-reads the file from disk, and getConfig then returns the fresh
            // object, which is stored back in the field. If an exception is thrown before that
            // reassignment, the catch block reads the error message from the previous config.
            reloadConfig();
            config = getConfig();
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("reload_success")));
        } catch (Exception e) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("error_reload")));
        }

        return true;
    }

    private boolean handleHelpCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("only_players")));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("mrhelp.use")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_header")));

        // Empty messages act as blank spacer lines between the help entries.
        player.sendMessage("");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_redeem")));
        player.sendMessage("");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_listcodes")));
        player.sendMessage("");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_createcode")));
        player.sendMessage("");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_deletecode")));
        player.sendMessage("");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_createrandomcode")));
        player.sendMessage("");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_myredeemreload")));
        return true;
    }
    private boolean handleCreateRandomCodeCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("only_players")));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("createrandomcode.use")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("createrandomcode_usage")));
            return true;
        }

        // Unlike createcode, no argument names the code, so every argument becomes part of the
        // reward text.
        String rewards = String.join(" ", args);

        String code;
        // Codes are generated repeatedly until one is found that is not already a key under
        // "codes".
        do {
            code = generateRandomCode();
        } while (config.isSet("codes." + code));

        config.set("codes." + code, rewards);
        saveConfig();

        // The random_code message goes through String.format with the code as its only argument,
        // so a %s in that text is replaced by the new code.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.format(config.getString("random_code"), code)));

        return true;
    }
    /**
     * Builds eight lowercase letters, giving 26^8 possible codes. Math.random() is in [0,1), so
     * times 26 it falls in [0,26), and adding 'a' (97) gives [97,123). The cast truncates that to
     * 97..122, which is 'a'..'z'. For example, 0.5 gives 13 + 97 = 110, which is 'n'.
     */
    private String generateRandomCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append((char) (Math.random() * 26 + 'a'));
        }
        return code.toString();
    }
}
