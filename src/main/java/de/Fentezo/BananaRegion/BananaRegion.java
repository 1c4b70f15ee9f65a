package de.Fentezo.BananaRegion;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class BananaRegion extends JavaPlugin {
	/**
	 * Only read in onEnable, after reload has set it, to decide whether the damage and target
	 * handlers are registered; a later brreload changes the value but does not add or remove those
	 * handlers.
	 */
	private boolean godMode = true;
	String signText = "bananaregion";
	/**
	 * Maps a world name to keys of the form "world.x,z", each with the lowercase names allowed to
	 * build there plus the marker entries §free§ and §admin§; BananaRegion_API only reads it.
	 */
	final HashMap<String, HashMap<String, HashSet<String>>> regionHash = new HashMap<String, HashMap<String, HashSet<String>>>();
	final BananaRegion_API bananAPI = new BananaRegion_API(this);
	DateTime dateTime = new DateTime();
	/**
	 * Holds world names: every world loaded at enable time, plus the world of any player who runs
	 * a command at a valid sign.
	 */
	final HashSet<String> checkSign = new HashSet<String>();
	Logger log;
	/**
	 * Stays null when Vault or an economy provider is missing; rent then costs nothing.
	 */
	Economy economy = null;
	/**
	 * Stays null without a Vault permission provider, so hasPerm falls back to Bukkit permissions.
	 */
	Permission perm = null;
	String prefix;
	/**
	 * World name to settings; reload puts in one entry for each loaded world and never removes
	 * entries.
	 */
	final HashMap<String, BananaWorld> protectedWorlds = new HashMap<String, BananaWorld>();

	/**
	 * Mirrors the "verbose" config key and gates the extra log lines.
	 */
	boolean debug;
	
	@Override
    public void onEnable() {
		Server server = getServer();
		PluginManager pm = server.getPluginManager();
		log = server.getLogger();
		PluginDescriptionFile pdf = this.getDescription();
		prefix = new StringBuilder("[").append(pdf.getName())
				.append("] ").toString();
		// reload needs log and prefix, so both are set first; protectedWorlds must be filled
		// before any listener or command looks up a world.
		reload();
		// Without Vault both economy and perm stay null, and the plugin still runs with Bukkit
		// permissions and free rentals.
		if (pm.getPlugin("Vault") == null) {
			log.info(new StringBuilder(prefix).append("Vault not found!")
					.toString());
			log.info(new StringBuilder(prefix)
					.append("Economy support disabled.").toString());
			log.info(new StringBuilder(prefix)
					.append("Extended permissions disabled.").toString());
		} else {
			RegisteredServiceProvider<Economy> economyProvider = this
					.getServer()
					.getServicesManager()
					.getRegistration(
							net.milkbowl.vault.economy.Economy.class);
			if (economyProvider != null) {
				economy = economyProvider.getProvider();
			} else {
				log.info(new StringBuilder(prefix)
						.append("Economy support disabled.").toString());
			}
			RegisteredServiceProvider<Permission> permissionProvider = this
					.getServer()
					.getServicesManager()
					.getRegistration(net.milkbowl.vault.permission.Permission.class);
			if (permissionProvider != null) {
				perm = permissionProvider.getProvider();
			} else {
				log.info(new StringBuilder(prefix)
						.append("Extended permissions disabled.").toString());
			}
		}
		BREventListener eventListener = new BREventListener(this);
		BREntityListener entityListener = new BREntityListener(this);
		BRBlockListener blockListener = new BRBlockListener(this);
		BRWorldListener worldListener = new BRWorldListener(this);
		pm.registerEvent(Event.Type.PLAYER_INTERACT, eventListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_BUCKET_EMPTY, eventListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_BUCKET_FILL, eventListener,
				Event.Priority.Highest, this);
		// Damage and targeting events are only intercepted while godmode is on in the config.
		if (godMode) {
			pm.registerEvent(Event.Type.ENTITY_DAMAGE, entityListener,
					Event.Priority.Highest, this);
			pm.registerEvent(Event.Type.ENTITY_TARGET, entityListener,
					Event.Priority.Highest, this);
		}
		pm.registerEvent(Event.Type.ENDERMAN_PICKUP, entityListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.ENDERMAN_PLACE, entityListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.ENTITY_EXPLODE, entityListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PAINTING_BREAK, entityListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PAINTING_PLACE, entityListener,
				Event.Priority.Highest, this);
		// Chunk loads use Low priority and world load or unload use Monitor, unlike the Highest
		// priority used for protection events.
		pm.registerEvent(Event.Type.CHUNK_LOAD, worldListener,
				Event.Priority.Low, this);
		pm.registerEvent(Event.Type.WORLD_LOAD, worldListener,
				Event.Priority.Monitor, this);
		pm.registerEvent(Event.Type.WORLD_UNLOAD, worldListener,
				Event.Priority.Monitor, this);
		pm.registerEvent(Event.Type.STRUCTURE_GROW, worldListener,
				Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_BREAK, blockListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_PLACE, blockListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_IGNITE, blockListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_BURN, blockListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_PHYSICS, blockListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_FROMTO, blockListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.SIGN_CHANGE, blockListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_PISTON_EXTEND, blockListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_PISTON_RETRACT, blockListener,
				Event.Priority.Highest, this);
		for (World world : server.getWorlds()) {
			checkSign.add(world.getName());
		}
		// Runs after the worlds are recorded and every world has settings from reload.
		restartTasks();
		log.info(new StringBuilder(prefix).append("v")
				.append(pdf.getVersion()).append(" enabled!")
				.toString());
	}

	@Override
	public void onDisable() {
		// Also stops every RegionReader task started by restartTasks.
		getServer().getScheduler().cancelTasks(this);
		log.info(new StringBuilder(prefix).append("disabled!")
				.toString());
	}

	/**
	 * Returns the message that brreload sends back, either an error or a success line. If loading
	 * fails, the current settings are kept and nothing is written.
	 */
	String reload() {
		File saveFile = new File("plugins/BananaRegion/config.yml");
		FileConfiguration overall = getConfig();
		try {
			if (!saveFile.exists()) {

			}
			// Creates the folder and an empty file when they are missing, so load does not fail on
			// first start; createNewFile does nothing if the file already exists.
			new File("plugins/BananaRegion/").mkdirs();
			saveFile.createNewFile();
			overall.load(saveFile);
		} catch (Exception e) {
			String ret = new StringBuilder(prefix).append(
					"Error: Can't load savefile!").toString();
			log.info(ret);
			e.printStackTrace();
			return ret;
		}
		debug = overall.getBoolean("verbose", false);
		godMode = overall.getBoolean("godmode", true);
		// Writes the values back so that defaults show up in the saved file.
		overall.set("verbose", debug);
		overall.set("godmode", godMode);
		// Setting null removes this top-level key, since the lease length is now stored per world
		// under WorldProtections.
		overall.set("lease-length-days", null);
		ConfigurationSection cs;
		if(overall.isConfigurationSection("WorldProtections"))
			cs = overall.getConfigurationSection("WorldProtections");
		else
			cs = overall.createSection("WorldProtections");
		
		for(World world:getServer().getWorlds()) {
			BananaWorld bw = new BananaWorld();
			String wn = world.getName();
			bw.leaseLength = cs.getDouble(new StringBuilder(wn).append(".lease-length-days").toString(), bw.leaseLength);
			// Lease lengths below two days are raised to exactly 2.0 and logged; for example 0.5
			// becomes 2.0.
			if(bw.leaseLength<2.0) {
				bw.leaseLength = 2.0;
				log.info(new StringBuilder(prefix).append("Corrected incorrect lease length for world: ").append(world.getName()).toString());
			}
			bw.build = cs.getBoolean(new StringBuilder(wn).append(".Build").toString(), bw.build);
			bw.enderman = cs.getBoolean(new StringBuilder(wn).append(".Enderman").toString(), bw.enderman);
			bw.explosion = cs.getBoolean(new StringBuilder(wn).append(".Explosion").toString(), bw.explosion);
			bw.fire = cs.getBoolean(new StringBuilder(wn).append(".Fire").toString(), bw.fire);
			bw.ignite = cs.getBoolean(new StringBuilder(wn).append(".BlockIgnite").toString(), bw.ignite);
			protectedWorlds.put(wn, bw);
		}
		// Writes every known world back, including worlds loaded in an earlier reload that are no
		// longer loaded.
		for(Map.Entry<String, BananaWorld> e:protectedWorlds.entrySet()) {
			String wn = e.getKey();
			BananaWorld bw = e.getValue();
			cs.set(new StringBuilder(wn).append(".lease-length-days").toString(), bw.leaseLength);
			cs.set(new StringBuilder(wn).append(".Build").toString(), bw.build);
			cs.set(new StringBuilder(wn).append(".Enderman").toString(), bw.enderman);
			cs.set(new StringBuilder(wn).append(".Explosion").toString(), bw.explosion);
			cs.set(new StringBuilder(wn).append(".Fire").toString(), bw.fire);
			cs.set(new StringBuilder(wn).append(".BlockIgnite").toString(), bw.ignite);
		}
		saveConfig();
		
		String ret = new StringBuilder(prefix).append(
				"Configuration reloaded!").toString();
		// Success is only logged in verbose mode; the caller still gets the message.
		if (debug)
			log.info(ret);
		return ret;
	}

	/**
	 * Cancels all of this plugin's tasks and starts one RegionReader per world, each repeating
	 * every 20 ticks. Start delays are spread over ticks 1 to 19 in steps of 20 divided by the
	 * world count. With 3 worlds the step is 6, so the delays are 6, 12 and 18. With 25 worlds the
	 * step is 1, and the 20th world wraps from 20 to 0, which is then raised to 1.
	 */
	void restartTasks() {
		Server server = getServer();
		BukkitScheduler scheduler = server.getScheduler();
		scheduler.cancelTasks(this);
		List<World> worlds = server.getWorlds();
		int count = worlds.size();
		int delay;
		if (count < 20)
			delay = 20 / count;
		else
			delay = 1;
		int step = delay;
		// Stagger the per-world readers within the one-second period
		for (World world : worlds) {
			while (delay < 0)
				delay += 20;
			while (delay > 19)
				delay -= 20;
			// A delay of 0 is avoided so that no reader runs in the same tick it was scheduled.
			if (delay == 0)
				delay = 1;
			scheduler.scheduleSyncRepeatingTask(this, new RegionReader(this,
					world), delay, 20L);
			delay += step;
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) {
		// brreload checks the plain Bukkit permission, not the Vault per-world one.
		if (commandLabel.equalsIgnoreCase("brreload")) {
			if (!sender.hasPermission("bananaregion.admin")) {
				sender.sendMessage(ChatColor.RED
						+ "You are not allowed to do this!");
				return true;
			}
			String ret = reload();
			// In verbose mode reload has already logged the message, so the console does not get
			// it twice.
			if (debug && sender instanceof ConsoleCommandSender)
				return true;
			sender.sendMessage(ret);
			return true;
		}
		if (!(sender instanceof Player))
			return true;
		Player player = (Player) sender;
		String playername = player.getName();
		String worldname = player.getWorld().getName();
		sender = null;
		// Names are cut to 15 characters, the same rule canBuild uses, so sign text and the owner
		// lookup agree.
		if (playername.length() > 15)
			playername = playername.substring(0, 15);
		// Looks at most 20 blocks along the line of sight for the sign.
		BlockState target = player.getTargetBlock(null, 20).getState();
		if (!(target instanceof Sign)) {
			player.sendMessage(ChatColor.RED
					+ "Please look at the renting sign while executing this command.");
			return true;
		}
		Sign sign = (Sign) target;
		if (!sign.getLine(0).equalsIgnoreCase(signText)) {
			player.sendMessage(ChatColor.RED
					+ "Please look at the renting sign while executing this command.");
			return true;
		}
		checkSign.add(worldname);
		String line1 = sign.getLine(1);
		boolean selling = line1.startsWith(ChatColor.DARK_AQUA + "");
		line1 = ChatColor.stripColor(line1);
		// "[FOR SELL]" only counts when it is coloured DARK_AQUA, so a plain-coloured sale text
		// cannot be bought.
		if (commandLabel.equalsIgnoreCase("rent")
				&& (line1.equalsIgnoreCase("[FOR RENT]") 
						|| (selling && line1.equalsIgnoreCase("[FOR SELL]")))) {
			if (!hasPerm(worldname, player, "bananaregion.use")) {
				player.sendMessage(ChatColor.RED
						+ "You are not allowed to do this!");
				return true;
			}
			if (debug)
				log.info(new StringBuilder(prefix).append(playername)
						.append(" wants to rent.").toString());
			double cost = Integer.parseInt(sign.getLine(2));
			if (cost < 0) {
				player.sendMessage(ChatColor.RED + "Invalid value: " + sign.getLine(2));
				return true;
			}
			boolean payed;
			// Without an enabled economy the rental is free, and payed stays false so no cost
			// message is sent.
			if ((economy != null) && economy.isEnabled()) {
				// Money is taken from the player's full name; playername may be cut for the sign.
				if (economy.has(player.getName(), cost)) {
					economy.withdrawPlayer(player.getName(), cost);
					payed = true;
				} else {
					player.sendMessage("Do you have enough money?");
					return true;
				}
			} else
				payed = false;
			if (selling) {
				sign.setLine(1, ChatColor.DARK_AQUA + playername);
				player.sendMessage("You are now buying this land!");
			} else {
				sign.setLine(1, ChatColor.AQUA + playername);
				player.sendMessage("You are now renting this land! "
						+ "Your lease runs out in "
						+ protectedWorlds.get(worldname).leaseLength + " days.");
				sign.setLine(3, dateTime.getDateTime());
			}
			if (payed)
				player.sendMessage("This cost you " + ChatColor.DARK_GREEN
						+ cost + ChatColor.WHITE + " bucks!");
		} else if (commandLabel.equalsIgnoreCase("unrent")) {
			if (playername.length() > 15)
				playername = playername.substring(0, 15);
			if (line1.equalsIgnoreCase(playername))
				if (selling)
					player.sendMessage("You are no longer owning this land.");
				else
					player.sendMessage("You are no longer renting this land.");
			else {
				if (!hasPerm(worldname, player, "bananaregion.admin")) {
					player.sendMessage(ChatColor.RED
							+ "You are not allowed to do this!");
					return true;
				}
				// An admin unrenting a "[FREE]" sign returns before any line changes or update.
				if (ChatColor.stripColor(sign.getLine(1)).equalsIgnoreCase(
						"[FREE]"))
					return true;
				else if (selling)
					player.sendMessage("This land is for sell again.");
				else
					player.sendMessage("This land is no longer being rented.");
			}
			if (selling) {
				if (debug)
					log.info(new StringBuilder(prefix).append("Tried to set line 1 to [FOR SELL]").toString());
				sign.setLine(1, ChatColor.DARK_AQUA + "[FOR SELL]");
				sign.setLine(3, "");
			} else {
				if (debug)
					log.info(new StringBuilder(prefix).append("Tried to set line 1 to [FOR RENT]").toString());
				sign.setLine(1, ChatColor.AQUA + "[FOR RENT]");
				sign.setLine(3, "");
			}
		} else if (commandLabel.equalsIgnoreCase("setrent")
				&& args.length == 1) {
			if (!hasPerm(worldname, player, "bananaregion.admin")) {
				player.sendMessage(ChatColor.RED
						+ "You are not allowed to do this!");
				return true;
			}
			if (line1.equalsIgnoreCase("[FREE]"))
				return true;
			else if(selling)
				return true;
			try {
				// A negative value is sent through the same catch as text that is not a number;
				// for example "-5" and "abc" both get the invalid message.
				if (Integer.parseInt(args[0]) < 0)
					throw new NumberFormatException(args[0]);
			} catch (NumberFormatException e) {
				player.sendMessage(ChatColor.RED + "Invalid value: " + args[0]);
				return false;
			}
			if (debug)
				log.info(new StringBuilder(prefix).append(
						"Tried to set cost to ").append(args[0]).toString());
			player.sendMessage("Cost changed.");
			sign.setLine(2, args[0]);
		} else
			return false;
		// Writes the changed lines back to the block; each branch that reaches here has set at
		// least one line.
		sign.update();
		return true;
	}
	
	/**
	 * Uses Vault's per-world check when a provider is enabled, otherwise the player's Bukkit
	 * permissions.
	 */
	boolean hasPerm(String world, Player player, String permission) {
		if(perm!=null && perm.isEnabled())
			return perm.has(world, player.getName(), permission);
		return player.hasPermission(permission);
	}
	
	/**
	 * Same check by name. Without Vault an offline player always gets false, since only online
	 * players can be asked.
	 */
	boolean hasPerm(String world, String player, String permission) {
		if(perm!=null && perm.isEnabled())
			return perm.has(world, player, permission);
		Player onlinePlayer = getServer().getPlayer(player);
		if(onlinePlayer==null)
			return false;
		return onlinePlayer.hasPermission(permission);
	}
	
	public BananaRegion_API getAPI() {
		return bananAPI;
	}
}
