// Stand-in for Bukkit's CommandSender, written for this build from its callers; not the real API.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
