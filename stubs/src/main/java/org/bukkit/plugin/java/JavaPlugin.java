// Stand-in for Bukkit's JavaPlugin, written for this build from its callers; not the real API.
// saveConfig() writes plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private FileConfiguration config;

	public final void initialize(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public FileConfiguration getConfig() {
		// Unlike Bukkit, the first call gives an empty configuration rather than loading
		// config.yml from the data folder.
		if(config == null)
			config = new FileConfiguration();
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(new StringBuilder("plugins/").append(description.getName()).append("/config.yml").toString()));
		} catch(IOException e) {
			server.getLogger().severe(new StringBuilder("Could not save config.yml: ").append(e).toString());
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
