// Stand-in for Bukkit's ConsoleCommandSender, written for this build from its callers; not the
// real API. The console has every permission; what it is sent is printed and kept.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
	private final List<String> messages = new ArrayList<String>();

	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		System.out.println(new StringBuilder("[CONSOLE] ").append(message).toString());
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	public boolean hasPermission(String permission) {
		return true;
	}
}
