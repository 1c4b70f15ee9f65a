// Stand-in for Bukkit's Server, written for this build from its callers; not the real API nor a
// game server: worlds, players, plug-ins, services, a scheduler and a log printed to standard
// output. Started with Vault, it holds a plug-in named "Vault" and the Economy and Permission
// stand-ins as services.
package org.bukkit;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	public Server(boolean vault) throws ReflectiveOperationException {
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println(new StringBuilder("[").append(record.getLevel()).append("] ").append(record.getMessage()).toString());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		if(vault) {
			byte[] yml = "name: Vault\nmain: org.bukkit.plugin.java.JavaPlugin".getBytes(StandardCharsets.UTF_8);
			pluginManager.enablePlugin(pluginManager.loadPlugin(new ByteArrayInputStream(yml)));
			servicesManager.register(Economy.class, new Economy());
			servicesManager.register(Permission.class, new Permission(this));
		}
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public World loadWorld(String name) {
		World world = new World(name);
		worlds.put(name, world);
		pluginManager.callEvent(new WorldLoadEvent(world));
		return world;
	}

	public void unloadWorld(World world) {
		WorldUnloadEvent event = new WorldUnloadEvent(world);
		pluginManager.callEvent(event);
		if(!event.isCancelled())
			worlds.remove(world.getName());
	}

	// A player joins at 0 64 0 of the world with the permissions granted.
	public Player join(String name, World world, String... permissions) {
		Player player = new Player(name, new Location(world, 0, 64, 0), permissions);
		players.put(name.toLowerCase(), player);
		return player;
	}

	/**
	 * Matches only the whole name, ignoring case, as join keys players by lower case; Bukkit's
	 * getPlayer also accepts the start of an online player's name.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public OfflinePlayer getOfflinePlayer(final String name) {
		Player player = getPlayer(name);
		if(player != null)
			return player;
		return new OfflinePlayer() {
			public String getName() {
				return name;
			}
		};
	}

	// Hands a command to the plug-in that declares it; when that answers false, the sender gets
	// the command's usage.
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		String label = words[0];
		for(JavaPlugin plugin: pluginManager.getPlugins()) {
			Map<String, Object> entry = plugin.getDescription().getCommands().get(label.toLowerCase());
			if(entry == null)
				continue;
			if(!plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length))
					&& entry.get("usage") != null)
				sender.sendMessage(String.valueOf(entry.get("usage")));
			return true;
		}
		return false;
	}
}
