// Stand-in for Bukkit's OfflinePlayer, written for this build from its callers; not the real API.
package org.bukkit;

public interface OfflinePlayer {
	String getName();
}
