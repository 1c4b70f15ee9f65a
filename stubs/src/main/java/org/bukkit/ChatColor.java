// Stand-in for Bukkit's ChatColor, written for this build from its callers; not the real API.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), DARK_AQUA('3'), GREEN('a'), AQUA('b'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}

	public static String stripColor(String text) {
		if(text == null)
			return null;
		return text.replaceAll("§.", "");
	}
}
