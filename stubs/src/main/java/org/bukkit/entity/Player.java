// Stand-in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** A player on the server, known by name. */
public interface Player extends CommandSender {

    String getName();

    boolean hasPermission(String permission);
}
