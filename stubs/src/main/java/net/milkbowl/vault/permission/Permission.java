// Stand-in for Vault's Permission, written for this build from its callers; not the real API: it
// answers from the permissions granted to the players who joined the stand-in server.
package net.milkbowl.vault.permission;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Permission {
	private final Server server;

	public Permission(Server server) {
		this.server = server;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean has(String world, String player, String permission) {
		Player known = server.getPlayer(player);
		return known != null && known.hasPermission(permission);
	}
}
