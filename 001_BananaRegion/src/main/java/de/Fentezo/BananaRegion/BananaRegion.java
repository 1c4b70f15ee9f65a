/*
 * Bukkit plugin core that turns fence-enclosed plots marked by a sign into rentable regions. On
 * enable, reload() reads per-world settings from config.yml into protectedWorlds, Vault's economy
 * and permission services are hooked when present, listeners are registered and a RegionReader is
 * scheduled every 20 ticks. The rent, unrent and setrent commands edit the sign the player looks
 * at and set checkSign, which makes the reader rebuild regionHash on its next run. reload() has to
 * run before the listeners and the reader, since they read godMode and protectedWorlds. Permission
 * checks go through hasPerm, which prefers Vault and falls back to Bukkit permissions.
 */
package de.Fentezo.BananaRegion;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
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
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class BananaRegion extends JavaPlugin
{
	/**
	 * Loaded by reload(), but it is only read in onEnable when deciding whether to register the
	 * damage and target listeners, so changing it through brreload has no effect until the next
	 * enable.
	 */
	private boolean godMode = true;
	
	/**
	 * First sign line (compared case-insensitively) that marks a region sign, both for commands
	 * and for RegionReader.
	 */
	String signText = "bananaregion";
	
	/**
	 * Rebuilt from scratch by RegionReader, with one entry per x,z column and no y. Values hold
	 * lowercase owner names or the markers "§free§" and "§admins§".
	 */
	final HashMap<String, HashSet<String>> regionHash = new HashMap<String, HashSet<String>>();//Contains playernames
																				   //First token is for example
																				   //minecraftland.123,456
	
	final BananaRegion_API bananAPI = new BananaRegion_API(this);
	
	DateTime dateTime = new DateTime();
	/**
	 * Rescan request: starts true so the first reader run scans, RegionReader resets it to false,
	 * and the sign commands set it again.
	 */
	boolean checkSign = true;
	
	Logger log;
	/**
	 * Stays null without Vault or without a registered provider; every use checks null and
	 * isEnabled() first.
	 */
	Economy economy = null;
	Permission perm = null;
	String prefix;
	
	/**
	 * Per-world settings keyed by world name, filled by reload() for the worlds loaded at that
	 * time; the rent command, the API and the reader look worlds up here directly.
	 */
	final HashMap<String, BananaWorld> protectedWorlds = new HashMap<String, BananaWorld>();
	
	@Override
	public void onEnable()
	{
		Server s = getServer();
		PluginManager pm = s.getPluginManager();
		log = s.getLogger();
		PluginDescriptionFile pdf = getDescription();
		// Gives a prefix such as "[BananaRegion] " that is put in front of every log line and
		// reply.
		prefix = new StringBuilder().append("[").append(pdf.getName()).append("] ").toString();
		// Must run before listener registration below, because the godMode check reads the value
		// it loads.
		reload();
		
		// Without Vault, economy and perm stay null: renting becomes free and hasPerm falls back
		// to Bukkit permissions.
		if(pm.getPlugin("Vault") == null)
		{
			log.info(new StringBuilder(prefix).append("Vault not found!").toString());
			log.info(new StringBuilder(prefix).append("Economy support disabled.").toString());
			log.info(new StringBuilder(prefix).append("Extended permissions disabled.").toString());
		}
		else
		{
			RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
			if(economyProvider != null )
				economy = economyProvider.getProvider();
			else
				log.info(new StringBuilder(prefix).append("Economy support disabled.").toString());
			
			RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
			if(permissionProvider != null )
				perm = permissionProvider.getProvider();
			else
				log.info(new StringBuilder(prefix).append("Extended permissions disabled.").toString());
		}
		
		eventHandler eventHandler = new eventHandler(this);
		entityHandler entityHandler = new entityHandler(this);
		blockHandler blockHandler = new blockHandler(this);
		chunkHandler chunkHandler = new chunkHandler(this);
		
		pm.registerEvent(Event.Type.PLAYER_INTERACT, eventHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_BUCKET_EMPTY, eventHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_BUCKET_FILL, eventHandler, Event.Priority.Highest, this);
		
		if(godMode)
		{
			pm.registerEvent(Event.Type.ENTITY_DAMAGE, entityHandler, Event.Priority.Highest, this);
			pm.registerEvent(Event.Type.ENTITY_TARGET, entityHandler, Event.Priority.Highest, this);
		}
		
		pm.registerEvent(Event.Type.ENDERMAN_PICKUP, entityHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.ENDERMAN_PLACE, entityHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.ENTITY_EXPLODE, entityHandler, Event.Priority.Highest, this);
		
		pm.registerEvent(Event.Type.CHUNK_LOAD, chunkHandler, Event.Priority.Low, this);
		pm.registerEvent(Event.Type.WORLD_LOAD, chunkHandler, Event.Priority.Monitor, this);
		
		pm.registerEvent(Event.Type.BLOCK_BREAK, blockHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_PLACE, blockHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_IGNITE, blockHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_BURN, blockHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_PHYSICS, blockHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_FROMTO, blockHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.SIGN_CHANGE, blockHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_PISTON_EXTEND, blockHandler, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_PISTON_RETRACT, blockHandler, Event.Priority.Highest, this);
		
		// Starts with no delay and repeats every 20 ticks; each run returns at once unless
		// checkSign is set.
		s.getScheduler().scheduleSyncRepeatingTask(this, new RegionReader(this), 0, 20);
		
		log.info(new StringBuilder(prefix).append("v").append(pdf.getVersion()).append(" enabled!").toString());
	}
	
	@Override
	public void onDisable()
	{
		// Stops the repeating region reader.
		getServer().getScheduler().cancelTasks(this);
		log.info(new StringBuilder(prefix).append("disabled!").toString());
	}
	
	/**
	 * Returns the status message that brreload shows to the player. On a load failure it returns
	 * early and leaves godMode and protectedWorlds as they were.
	 */
	String reload()
	{
		File saveFile = new File("plugins/BananaRegion/config.yml");
		FileConfiguration overall = this.getConfig();

		try
		{
			if(!saveFile.exists());
			{
		    	new File("plugins/BananaRegion/").mkdirs();
			}
			
			// createNewFile does nothing when the file exists, so load() always has a file to
			// read.
			saveFile.createNewFile();
			
			overall.load(saveFile);
		}
		catch(Exception e)
		{
			String ret = new StringBuilder(prefix).append("Error: Can't load savefile!").toString();
			log.info(ret);
			e.printStackTrace();
			return ret;
		}
		
		// Missing key defaults to true and is written back, so the file always carries it.
		godMode = overall.getBoolean("godmode", true);
		overall.set("godmode", godMode);
		// Setting null removes a top-level key from the configuration.
		overall.set("lease-length-days", null);
		
		ConfigurationSection cs;
		
		if(overall.isConfigurationSection("WorldProtections"))
			cs = overall.getConfigurationSection("WorldProtections");
		else
			cs = overall.createSection("WorldProtections");
		
		// Each key falls back to the BananaWorld default, e.g. with no "world.Build" entry
		// bw.build keeps its initial value. put() replaces entries only for worlds loaded now;
		// entries from earlier reloads stay in the map.
		for(World world : getServer().getWorlds())//Import
		{
			BananaWorld bw = new BananaWorld();
			String wn = world.getName();
			bw.leaseLength = cs.getDouble(new StringBuilder(wn).append(".lease-length-days").toString(), bw.leaseLength);
			bw.build = cs.getBoolean(new StringBuilder(wn).append(".Build").toString(), bw.build);
			bw.enderman = cs.getBoolean(new StringBuilder(wn).append(".Enderman").toString(), bw.enderman);
			bw.explosion = cs.getBoolean(new StringBuilder(wn).append(".Explosion").toString(), bw.explosion);
			bw.fire = cs.getBoolean(new StringBuilder(wn).append(".Fire").toString(), bw.fire);
			bw.ignite = cs.getBoolean(new StringBuilder(wn).append(".BlockIgnite").toString(), bw.ignite);
			
			protectedWorlds.put(wn, bw);
		}
		
		// Writes every map entry back, so the file lists all known worlds with every key filled
		// in.
		for(Map.Entry<String, BananaWorld> e : protectedWorlds.entrySet())//Export
		{
			String wn = e.getKey();
			BananaWorld bw = e.getValue();
			cs.set(new StringBuilder(wn).append(".lease-length-days").toString(), bw.leaseLength);
			cs.set(new StringBuilder(wn).append(".Build").toString(), bw.build);
			cs.set(new StringBuilder(wn).append(".Enderman").toString(), bw.enderman);
			cs.set(new StringBuilder(wn).append(".Explosion").toString(), bw.explosion);
			cs.set(new StringBuilder(wn).append(".Fire").toString(), bw.fire);
			cs.set(new StringBuilder(wn).append(".BlockIgnite").toString(), bw.ignite);
		}
		
		// Persists getConfig(), the same object loaded as overall above.
		saveConfig();
		
		String ret = new StringBuilder(prefix).append("Configuration reloaded!").toString();
		log.info(ret);
		return ret;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) 
	{
		// Console and other non-player senders are ignored without a usage message.
		if(!(sender instanceof Player))
			return true;
		
		Player player = (Player) sender;
		String playername = player.getName();
		String worldname = player.getWorld().getName();
		sender = null;
		
		// Handled before the sign lookup, so reloading needs no sign in view.
		if(commandLabel.equalsIgnoreCase("brreload"))
		{
			if(!hasPerm(worldname, player, "bananaregion.admin"))
			{
				player.sendMessage(ChatColor.RED+"You are not allowed to do this!");
				return true;
			}
			player.sendMessage(reload());
			return true;
		}
		
		// Cut to 12 characters, the same cut canBuild applies, so the name written on the sign
		// matches later lookups.
		if(playername.length() > 12)
			playername = playername.substring(0, 12);
		
		// Looks up to 20 blocks along the player's line of sight; a null transparency set makes
		// only air transparent.
		BlockState target = player.getTargetBlock(null, 20).getState();
    	if(!(target instanceof Sign))
    	{
			player.sendMessage(ChatColor.RED+"Please look at the renting sign while executing this command.");
			return true;
    	}
    	
    	Sign sign = (Sign) target;
    	if(!sign.getLine(0).equalsIgnoreCase(signText))
    	{
			player.sendMessage(ChatColor.RED+"Please look at the renting sign while executing this command.");
    		return true;
    	}
    	
    	// Set before any branch, so a rescan is requested even if the command then fails.
    	checkSign = true;
    	if(commandLabel.equalsIgnoreCase("rent") && ChatColor.stripColor(sign.getLine(1)).equalsIgnoreCase("[FOR RENT]"))
    	{
    		if(!hasPerm(worldname, player, "bananaregion.use"))
    		{
    			player.sendMessage(ChatColor.RED+"You are not allowed to do this!");
    			return true;
    		}
    		
    		log.info(new StringBuilder(prefix).append(playername).append(" wants to rent.").toString());
    		
    		double cost = Integer.parseInt(sign.getLine(2));
    		if(cost < 0)
    		{
    			player.sendMessage(ChatColor.RED+"Invalid value: "+sign.getLine(2));
    			return true;
    		}
    		boolean payed;
    		
    		// Without a working economy the rental is granted free; payed only decides whether the
    		// cost message is sent.
    		if(economy != null && economy.isEnabled())
        	{
        		if(!economy.has(player.getName(), cost))
        		{
        			player.sendMessage("Do you have enough money?");
        			return true;
        		}
        		
        		economy.withdrawPlayer(player.getName(), cost);
        		payed = true;
        	}
    		else
    			payed = false;
    		
    		// RegionReader later strips the colour and lowercases this line to get the owner
    		// stored in regionHash.
    		sign.setLine(1, new StringBuilder().append(ChatColor.AQUA).append(playername).toString());
    		player.sendMessage(new StringBuilder("You are now renting this land! Your lease runs out in ").append(protectedWorlds.get(worldname).leaseLength).append(" days.").toString());
    		if(payed)
    			player.sendMessage(new StringBuilder("This cost you ").append(ChatColor.DARK_GREEN).append(cost).append(ChatColor.WHITE).append(" bucks!").toString());
    		// Start date that RegionReader compares against the world's lease length.
    		sign.setLine(3, dateTime.getDateTime());
    	}
    	else if(commandLabel.equalsIgnoreCase("unrent"))
    	{
    		// The renter can release their own plot; otherwise only an admin can, and an admin on
    		// a "[FREE]" sign returns without changes.
    		if(ChatColor.stripColor(sign.getLine(1)).equalsIgnoreCase(playername))
    			player.sendMessage("You are no longer renting this land.");
    		else if(hasPerm(worldname, player, "bananaregion.admin"))
    		{
    			if(ChatColor.stripColor(sign.getLine(1)).equalsIgnoreCase("[FREE]"))
    				return true;
    			
    			player.sendMessage("This land is no longer being rented.");
    		}
    		else
    		{
    			player.sendMessage(ChatColor.RED+"You are not allowed to do this!");
    			return true;
    		}
    		
    		log.info(new StringBuilder(prefix).append("Tried to set line 1 to [FOR RENT]").toString());
    		sign.setLine(1, new StringBuilder(""+ChatColor.AQUA).append("[FOR RENT]").toString());
    		sign.setLine(3, "");
    	}
    	else if(commandLabel.equalsIgnoreCase("setrent") && args.length == 1)
    	{
    		if(!hasPerm(worldname, player, "bananaregion.admin"))
    		{
    			player.sendMessage(ChatColor.RED+"You are not allowed to do this!");
    			return true;
    		}
    		
    		if(ChatColor.stripColor(sign.getLine(1)).equalsIgnoreCase("[FREE]"))
				return true;
			
    		try
    		{
    			// A negative price reuses the parse-failure path, so "-5" and "abc" get the same
    			// reply.
    			if(Integer.parseInt(args[0]) < 0)
    				throw new NumberFormatException();
    		}
    		catch(NumberFormatException e)
    		{
    			player.sendMessage(ChatColor.RED+"Invalid value: "+args[0]);
    			return false;
    		}
    		
    		log.info(new StringBuilder(prefix).append("Tried to set cost to ").append(args[0]).toString());
    		player.sendMessage("Cost changed.");
    		sign.setLine(2, args[0]);
    	}
    	else
			return false;
    	
    	// Writes the edited lines to the world; every branch that returned early skips this.
    	sign.update();
    	return true;
	}
	
	/**
	 * With a Vault permission provider the check is made for the given world; otherwise the online
	 * player's Bukkit permission decides.
	 */
	boolean hasPerm(String world, Player player, String permission)
	{
		if(perm == null || !perm.isEnabled())
			return player.hasPermission(permission);
		return perm.has(world, player.getName(), permission);
	}
	
	/**
	 * Name-based variant: without Vault it can only check online players, and an offline name
	 * yields false.
	 */
	boolean hasPerm(String world, String player, String permission)
	{
		if(perm == null || !perm.isEnabled())
		{
			Player p = getServer().getPlayer(player);
			
			if(p == null)
				return false;
			
			return p.hasPermission(permission);
		}
		
		return perm.has(world, player, permission);
	}
	
	public BananaRegion_API getAPI()
	{
		return bananAPI;
	}
}
